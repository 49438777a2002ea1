/*
 * Robolectric tests of the password generator page (page 6): the ticked character sets, the length
 * control, the favorite word and its head or tail position, the strength label, the crack time and
 * the bar, plus copy and reset. Setup keeps the ActivityController so a test can push the activity
 * through its lifecycle. The bar is updated after the click path has returned, so its value is
 * polled with waitForProgress, which the strength page test also uses.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PasswordGenFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View page;

    @Before
    public void openGenerator() throws Exception {
        // The controller is kept in a field only so the length test can pause and resume the
        // activity.
        controller = AppHost.startMainController();
        main = controller.get();
        page = AppHost.openPage(main, 6);
    }

    @Test
    public void generatesFromTickedSetsAndLengthThenCopiesAndResets() throws Exception {
        ((CheckBox) page.findViewById(R.id.check03)).setChecked(false);
        ((CheckBox) page.findViewById(R.id.check04)).setChecked(false);
        // Starting from the default length of 10, six presses give 16 characters.
        for (int i = 0; i < 6; i++) {
            page.findViewById(R.id.buttonRunTimeUp).performClick();
        }
        page.findViewById(R.id.btnGenerate).performClick();

        String password = text(R.id.textViewGeneratedPassword);
        // With check03 and check04 unticked, the output is 16 digits and capitals only, with at
        // least one of each.
        assertTrue(password, password.matches("[0-9A-Z]{16}") && password.matches(".*[0-9].*") && password.matches(".*[A-Z].*"));
        assertEquals("Very good\n(110 points)", text(R.id.progressInsideText));
        assertEquals("Time to crack: 4,588,500 years", text(R.id.textCalHackTime));
        ProgressBar bar = page.findViewById(R.id.progress_bar_metal);
        // The bar is set after the click returns, so it is polled rather than read at once.
        waitForProgress(bar, 44);
        assertEquals(44, bar.getProgress());

        page.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Reset clears the password and the label and returns the bar to 0.
        page.findViewById(R.id.btnReset).performClick();
        assertEquals("", text(R.id.textViewGeneratedPassword));
        assertEquals("", text(R.id.progressInsideText));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void placesTheFavoriteWordAtHeadOrTail() {
        ((EditText) page.findViewById(R.id.editTextFavorite)).setText("cat");
        page.findViewById(R.id.radioButtonHead).performClick();
        page.findViewById(R.id.btnGenerate).performClick();
        String head = text(R.id.textViewGeneratedPassword);
        // The word counts toward the total length: "cat" plus 7 generated characters still makes
        // the default 10.
        assertTrue(head, head.startsWith("cat") && head.length() == 10);

        page.findViewById(R.id.radioButtonTail).performClick();
        page.findViewById(R.id.btnGenerate).performClick();
        String tail = text(R.id.textViewGeneratedPassword);
        assertTrue(tail, tail.endsWith("cat") && tail.length() == 10);
    }

    @Test
    public void refusesAWordTooLongOrNoSetTicked() {
        ((EditText) page.findViewById(R.id.editTextFavorite)).setText("catcat");
        // With no head or tail position chosen yet, the six-letter word is not applied and a plain
        // 10-character password is made.
        page.findViewById(R.id.btnGenerate).performClick();
        assertEquals(10, text(R.id.textViewGeneratedPassword).length());

        page.findViewById(R.id.radioButtonHead).performClick();
        page.findViewById(R.id.btnGenerate).performClick();
        // Once a position is chosen, the same word is refused, and the too-long message takes the
        // place of a password score.
        assertEquals(main.getString(R.string.text_too_long_word), text(R.id.progressInsideText));

        for (int id : new int[]{R.id.check01, R.id.check02, R.id.check03, R.id.check04}) {
            ((CheckBox) page.findViewById(id)).setChecked(false);
        }
        page.findViewById(R.id.btnGenerate).performClick();
        // With no set ticked, nothing is generated and the label asks the user to tick an option.
        assertEquals(main.getString(R.string.text_check_options), text(R.id.progressInsideText));
    }

    @Test
    public void lengthFollowsTheBarAndButtonsWithin4To50() {
        SeekBar bar = page.findViewById(R.id.seekbarRunTime);
        bar.setProgress(20);
        assertEquals("20", text(R.id.textViewLength));
        // Takes the activity to the background and back, showing that the length of 20 survives
        // it.
        controller.pause().stop().restart().start().resume();
        page.findViewById(R.id.btnGenerate).performClick();
        assertEquals(20, text(R.id.textViewGeneratedPassword).length());
        // Twenty presses from 20 would reach 0 but stop at the floor of 4. Fifty presses from 4
        // would reach 54 but stop at 50, and the seek bar follows the length one to one.
        for (int i = 0; i < 20; i++) {
            page.findViewById(R.id.buttonRunTimeDown).performClick();
        }
        assertEquals("4", text(R.id.textViewLength));
        for (int i = 0; i < 50; i++) {
            page.findViewById(R.id.buttonRunTimeUp).performClick();
        }
        assertEquals("50", text(R.id.textViewLength));
        assertEquals(50, bar.getProgress());
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Polls about every 10 ms for up to 200 rounds, idling the main looper each time, and returns
     * as soon as the bar shows the expected value. It never fails on its own, so the caller's
     * assertion reports a miss.
     */
    static void waitForProgress(ProgressBar bar, int expected) throws InterruptedException {
        for (int i = 0; i < 200 && bar.getProgress() != expected; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
    }
}
