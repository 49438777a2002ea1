/*
 * Robolectric tests of the template list (page 1) and the template screen it opens. The list is
 * checked against the card name and tint array resources. Tapping a row starts
 * ViewTemplateActivity with the template code, and that screen's item container holds alternating
 * label and value groups. The tests then drive the value icons (password eye, URL arrow, date
 * picker) and the add menu, which hands the same template code on to AddCardActivity.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.AddCardActivity;
import com.tordaro.smartpassword.activity.ViewTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TemplatesFragmentTest {
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listsTheTwelveTemplatesAndOpensOne() throws Exception {
        MainActivity main = AppHost.startMain();
        AppHost.openPage(main, 1);
        ListView list = (ListView) main.findViewById(android.R.id.list);

        String[] names = main.getResources().getStringArray(R.array.array_card_name);
        int[] tints = main.getResources().getIntArray(R.array.array_card_tint);
        // Expected item count per template, in list order; each row shows it as "N items".
        String[] counts = {"4", "4", "3", "8", "6", "3", "5", "3", "4", "6", "6", "1"};
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row.findViewById(R.id.text01)));
            assertEquals(counts[i] + " items", text(row.findViewById(R.id.text02)));
            ImageView icon = row.findViewById(R.id.icon01);
            assertTrue(icon.getDrawable() != null);
            // Each icon is tinted with the matching array colour in SRC_ATOP mode.
            assertEquals(new PorterDuffColorFilter(tints[i], PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
        }

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(ViewTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("INTENT_TEMPLATE_CODE"));
        // Template "101" is the first row; referrer 1 marks the template list.
        assertEquals(1, intent.getIntExtra("INTENT_REFER", 0));

        ViewTemplateActivity view = AppHost.next(main);
        assertEquals(names[0], text(view.findViewById(R.id.textValueTitle)));
        ViewGroup items = view.findViewById(R.id.linear00001);
        String[][] rows = {{"ID", "ID"}, {"Password", "Password"}, {"URL", "http://google.com"}, {"Note", "Contents\u2026"}};
        // Each item adds two children: a label group at 2i, and a value group at 2i+1 that holds
        // the value text and its action icon.
        assertEquals(2 * rows.length, items.getChildCount());
        TextView[] values = new TextView[rows.length];
        ImageView[] icons = new ImageView[rows.length];
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(((ViewGroup) items.getChildAt(2 * i)).getChildAt(0)));
            ViewGroup value = (ViewGroup) items.getChildAt(2 * i + 1);
            values[i] = (TextView) value.getChildAt(0);
            icons[i] = (ImageView) value.getChildAt(1);
            assertEquals(rows[i][1], text(values[i]));
        }
        // The ID and Note items have no action, so their icons are hidden.
        assertEquals(View.GONE, icons[0].getVisibility());
        assertEquals(View.GONE, icons[3].getVisibility());

        // the password is masked until the eye is tapped, and masked again on the next tap
        assertTrue(values[1].getTransformationMethod() instanceof PasswordTransformationMethod);
        icons[1].performClick();
        assertTrue(values[1].getTransformationMethod() instanceof HideReturnsTransformationMethod);
        icons[1].performClick();
        assertTrue(values[1].getTransformationMethod() instanceof PasswordTransformationMethod);

        // the URL's arrow opens the browser
        icons[2].performClick();
        Intent browse = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://google.com", browse.getDataString());

        // add opens the card form for this template
        shadowOf(view).clickMenuItem(R.id.action_menu_add);
        Intent add = shadowOf(view).getNextStartedActivity();
        assertEquals(AddCardActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("101", add.getStringExtra("INTENT_TEMPLATE_CODE"));
        assertEquals(1, add.getIntExtra("INTENT_REFER", 0));
        // Starting the card form also finishes the template screen.
        assertTrue(view.isFinishing());
    }

    @Test
    public void aDateItemTakesThePickedDateInTheChosenPattern() throws Exception {
        MainActivity main = AppHost.startMain();
        // Date format "2" shows dates as day/month/year.
        AppHost.preferences().edit().putString("PREFERENCE_DATE_FORMAT", "2").commit();
        ViewTemplateActivity view = AppHost.start(new Intent(main, ViewTemplateActivity.class)
                .putExtra("INTENT_TEMPLATE_CODE", "105").putExtra("INTENT_REFER", 1));
        // Child 5 is the value group of the third item (2 × 2 + 1); it shows 2030/04/15 until a
        // date is picked.
        ViewGroup expiry = (ViewGroup) ((ViewGroup) view.findViewById(R.id.linear00001)).getChildAt(5);
        assertEquals("2030/04/15", text(expiry.getChildAt(0)));

        expiry.getChildAt(1).performClick();
        AppHost.idle();
        // The picker is shown as a DialogFragment tagged "datePicker", which is found only after
        // idling lets it attach.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) view.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from 0, so 4 is May and the text becomes 20/05/2031.
        picker.updateDate(2031, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("20/05/2031", text(expiry.getChildAt(0)));
    }
}
