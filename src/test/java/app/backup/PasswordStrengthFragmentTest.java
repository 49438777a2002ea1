/*
 * Robolectric test of the strength page (page 7), which rates whatever is typed into its field as
 * the text changes. Typing updates the label, the crack time, the ticked character sets, the
 * length display, the seek bar and the progress bar. Copy and reset act on the typed text, and a
 * button switches the frame to the generator fragment.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthFragmentTest {
    @Test
    public void ratesTypedPasswordsAndOpensTheGenerator() throws Exception {
        MainActivity main = AppHost.startMain();
        View page = AppHost.openPage(main, 7);
        EditText field = page.findViewById(R.id.textViewGeneratedPassword);
        TextView label = page.findViewById(R.id.progressInsideText);

        // Three lowercase letters rate 25 points and tick the set of check03 but not that of
        // check01.
        field.setText("abc");
        assertEquals("Very very weak\n(25 points)", label.getText().toString());
        assertEquals("Time to crack: 320 nanoseconds", ((TextView) page.findViewById(R.id.textCalHackTime)).getText().toString());
        assertTrue(((CheckBox) page.findViewById(R.id.check03)).isChecked());
        assertFalse(((CheckBox) page.findViewById(R.id.check01)).isChecked());
        // Symbols alone tick check04.
        field.setText("$%^&*");
        assertTrue(((CheckBox) page.findViewById(R.id.check04)).isChecked());

        // Seventeen mixed characters tick all four sets, and the length display and seek bar
        // follow the typed length.
        field.setText("Abcdef12345!@#xyz");
        assertEquals("Very very strong\n(225 points)", label.getText().toString());
        for (int id : new int[]{R.id.check01, R.id.check02, R.id.check03, R.id.check04}) {
            assertTrue(((CheckBox) page.findViewById(id)).isChecked());
        }
        assertEquals("17", ((TextView) page.findViewById(R.id.textViewLength)).getText().toString());
        assertEquals(17, ((SeekBar) page.findViewById(R.id.seekbarRunTime)).getProgress());
        ProgressBar bar = page.findViewById(R.id.progress_bar_metal);
        PasswordGenFragmentTest.waitForProgress(bar, 90);
        assertEquals(90, bar.getProgress());

        page.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Abcdef12345!@#xyz", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Besides the bar, reset clears the field, sets the length back to 0 and unticks the sets.
        page.findViewById(R.id.btnReset).performClick();
        // Each change hands the bar's update to the main thread from a thread of its own; it lands before the page is left.
        PasswordGenFragmentTest.waitForProgress(bar, 0);
        assertEquals(0, bar.getProgress());
        assertEquals("", field.getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.textViewLength)).getText().toString());
        assertFalse(((CheckBox) page.findViewById(R.id.check02)).isChecked());

        // The generator button replaces the fragment in frame_container; idling lets the
        // transaction run before it is checked.
        page.findViewById(R.id.btnGenerator).performClick();
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof PasswordGenFragment);
    }
}
