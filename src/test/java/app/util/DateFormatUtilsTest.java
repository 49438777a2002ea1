/*
 * Checks the pattern each value of the date-format preference selects: 1 gives month/day/year, 2
 * day/month/year and 3 year/month/day, each zero-padded.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tordaro.smartpassword.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {
    @Test
    public void formatsInThePatternThePreferenceSelects() {
        Context context = RuntimeEnvironment.getApplication();
        String[][] cases = {{"1", "03/25/2024"}, {"2", "25/03/2024"}, {"3", "2024/03/25"}};
        for (String[] c : cases) {
            // commit() writes the preference before formatDate reads it.
            AppHost.preferences().edit().putString("PREFERENCE_DATE_FORMAT", c[0]).commit();
            // Month index 2 is the third month, because Calendar months count from zero; the time
            // of day does not appear in the result.
            assertEquals(c[1], DateFormatUtils.formatDate(context, new GregorianCalendar(2024, 2, 25, 15, 30).getTime()));
        }
    }
}
