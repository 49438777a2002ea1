/*
 * Drives the add-card screen as a user does and checks both the screen and the database tables.
 * The first test reaches the template picker from the main screen's button, picks template 101,
 * fills its value rows and saves; the others start the add screen directly to check a refused
 * empty title, a template with no rows in use, and the save prompt on Back and Up. Stored values
 * are compared with a fresh CryptoUtil.encrypt of the typed text, which relies on encryption
 * giving the same output each time.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tordaro.smartpassword.activity.AddCardActivity;
import com.tordaro.smartpassword.activity.PasswordGeneratorDialogActivity;
import com.tordaro.smartpassword.activity.TemplatesDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.db.DbManager;
import app.util.CryptoUtil;

/** Adding a card from a template. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    @Test
    public void addCardFromTemplateSavesItsRowsAndListsIt() throws Exception {
        ActivityController<MainActivity> main = AppHost.startMainController();
        // The main screen's floating button queues the template picker; AppHost.next starts it
        // from that intent.
        main.get().findViewById(R.id.fab).performClick();
        TemplatesDialogActivity templates = AppHost.next(main.get());
        assertNotNull(templates);

        ListView list = templates.findViewById(android.R.id.list);
        String[] codes = templates.getResources().getStringArray(R.array.array_card_code);
        String[] names = templates.getResources().getStringArray(R.array.array_card_name);
        // Twelve templates, each row showing the name at the same index of array_card_name, plus
        // an icon.
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < 12; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.text01)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.icon01)).getDrawable());
        }
        // Row positions follow array_card_code, so the index of code 101 is the row to tap.
        int position = java.util.Arrays.asList(codes).indexOf("101");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Picking a template closes the picker and queues the add screen for that template.
        assertTrue(templates.isFinishing());
        AddCardActivity add = AppHost.next(templates);
        assertNotNull(add);

        // Template 101 yields four value rows; the hints of the first three are checked, and the
        // fourth is left blank below.
        List<EditText> rows = valueRows(add);
        assertEquals(4, rows.size());
        assertEquals("ID", rows.get(0).getHint().toString());
        assertEquals("Password", rows.get(1).getHint().toString());
        assertEquals("http://google.com", rows.get(2).getHint().toString());

        ((EditText) add.findViewById(R.id.textValueTitle)).setText("Mail");
        rows.get(0).setText("me@example.org");
        // The password row's cog opens the generator; its OK puts the password into that row.
        String password = generatePassword(add, rows.get(1));
        // The generator's result lands in the password row, the second value row.
        assertEquals(password, rows.get(1).getText().toString());
        rows.get(2).setText("http://mail.example.org");

        // Save from the toolbar menu finishes the screen once the card is written.
        shadowOf(add).clickMenuItem(R.id.action_menu_save);
        assertTrue(add.isFinishing());

        // The card is found by its title and carries the code of the template it was made from.
        Cursor card = AppHost.query("select _id, CT_CODE from TB_CARD_LIST where CL_TITLE = 'Mail'");
        assertEquals(1, card.getCount());
        card.moveToFirst();
        int id = card.getInt(0);
        assertEquals("101", card.getString(1));
        // Items are read in CI_SORT order, which matches the order of the rows on screen.
        Cursor items = AppHost.query("select CI_TYPE, CI_VALUE from TB_CARD_ITEMS where CL_ID = " + id + " order by CI_SORT");
        // Values are stored encrypted and the blank fourth row as an empty string; the type codes
        // run from 1001 to 1004 in row order.
        String[][] expected = {{"1001", CryptoUtil.encrypt("me@example.org")}, {"1002", CryptoUtil.encrypt(password)},
                {"1003", CryptoUtil.encrypt("http://mail.example.org")}, {"1004", ""}};
        assertEquals(4, items.getCount());
        for (String[] item : expected) {
            items.moveToNext();
            assertEquals(item[0], items.getString(0));
            assertEquals(item[1], items.getString(1));
        }
        // Saving writes exactly one log of kind '1' for the new card.
        assertEquals(1, AppHost.query("select * from TB_CARD_LOGS where CL_ID = " + id + " and CG_KIND = '1'").getCount());

        // Back on the card list, the new card is listed.
        main.pause().stop().restart().start().resume();
        // Runs the posted results of the list's reload before the list is read.
        AppHost.idle();
        assertTrue(AppHost.texts(main.get().findViewById(android.R.id.list)).contains("Mail"));
    }

    @Test
    public void emptyTitleIsRefusedAndNothingIsInsertedUntilOneIsTyped() throws Exception {
        AddCardActivity add = startAdd();
        valueRows(add).get(0).setText("me@example.org");
        // Returns true because the save item is handled, even though this save is refused.
        assertTrue(AppHost.menu(add).performIdentifierAction(R.id.action_menu_save, 0));
        AppHost.idle();
        assertFalse(add.isFinishing());
        // The refusal message is found among the texts of the screen's own window.
        assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains(add.getString(R.string.toast_check_card_values)));
        // None of the three card tables gets a row from the refused save.
        assertEquals(0, AppHost.query("select * from TB_CARD_LIST").getCount());
        assertEquals(0, AppHost.query("select * from TB_CARD_ITEMS").getCount());
        assertEquals(0, AppHost.query("select * from TB_CARD_LOGS").getCount());

        ((EditText) add.findViewById(R.id.textValueTitle)).setText("Mail");
        // With a title typed, the same save goes through and closes the screen.
        assertTrue(AppHost.menu(add).performIdentifierAction(R.id.action_menu_save, 0));
        assertTrue(add.isFinishing());
        assertEquals(1, AppHost.query("select * from TB_CARD_LIST where CL_TITLE = 'Mail'").getCount());
    }

    @Test
    public void aTemplateWithNoItemsInUseSavesOneCardAndCloses() throws Exception {
        AppHost.startMain();
        // Marks every item of template 101 as not in use; startMain above has already seeded the
        // templates, so startAdd does not start the main screen again.
        DbManager.getInstance(AppHost.app()).runSql("AddCardTest", "update TB_TEMPLATE_ITEMS set TI_USE = 'N' where CT_CODE = '101'");
        AddCardActivity add = startAdd();
        // No value rows are built, yet the card is still saved with just its title.
        assertTrue(valueRows(add).isEmpty());
        ((EditText) add.findViewById(R.id.textValueTitle)).setText("Note");
        assertTrue(AppHost.menu(add).performIdentifierAction(R.id.action_menu_save, 0));
        assertTrue(add.isFinishing());
        assertEquals(1, AppHost.query("select * from TB_CARD_LIST where CL_TITLE = 'Note'").getCount());
    }

    @Test
    public void upAndBackWithATitleAskWhetherToSave() throws Exception {
        // Without a title, Back just leaves.
        AddCardActivity add = startAdd();
        add.onBackPressed();
        assertTrue(add.isFinishing());
        // No confirmation dialog was raised, because the title was empty.
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.afollestad.materialdialogs.MaterialDialog);

        // Cancel leaves without saving.
        add = startAdd();
        ((EditText) add.findViewById(R.id.textValueTitle)).setText("Mail");
        // Up with a title raises the save prompt as a MaterialDialog.
        shadowOf(add).clickMenuItem(android.R.id.home);
        AlertDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button discards: the screen finishes and no card row is written.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(add.isFinishing());
        assertEquals(0, AppHost.query("select * from TB_CARD_LIST").getCount());

        // After Back, OK saves.
        add = startAdd();
        ((EditText) add.findViewById(R.id.textValueTitle)).setText("Mail");
        add.onBackPressed();
        // Back with a title waits for the prompt instead of finishing.
        assertFalse(add.isFinishing());
        dialog = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(add.isFinishing());
        assertEquals(1, AppHost.query("select * from TB_CARD_LIST where CL_TITLE = 'Mail'").getCount());
        // OK saves the card with all four rows of template 101, blank ones included.
        assertEquals(4, AppHost.query("select * from TB_CARD_ITEMS").getCount());
    }

    // ---- helpers ----

    /** Seeds the templates through the card list (first run), then opens the template "101". */
    private static AddCardActivity startAdd() throws Exception {
        // The card list seeds the templates on its first run, so the main screen is started only
        // while the template table is still empty.
        if (AppHost.query("select * from TB_TEMPLATE_LIST").getCount() == 0) {
            AppHost.startMain();
        }
        // Starts the add screen with the extras it reads: template code 101 and refer 1.
        return AppHost.start(new Intent(AppHost.app(), AddCardActivity.class)
                .putExtra("INTENT_TEMPLATE_CODE", "101").putExtra("INTENT_REFER", 1));
    }

    private static String generatePassword(AddCardActivity add, EditText row) {
        // The row holds the value, the generator's cog, then the eye.
        View cog = ((ViewGroup) row.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, cog.getVisibility());
        cog.performClick();
        // Taking the next started intent also removes it from the queue, so a later next() call
        // does not see it.
        Intent request = shadowOf(add).getNextStartedActivity();
        assertEquals(PasswordGeneratorDialogActivity.class.getName(), request.getComponent().getClassName());
        // The generator runs from the same intent, so its result can be delivered as the answer to
        // that request.
        PasswordGeneratorDialogActivity generator = AppHost.start(request);
        generator.findViewById(R.id.btnGenerate).performClick();
        // Drains the main looper so the generated password is in place before OK reads it.
        AppHost.idle();
        generator.findViewById(R.id.btnOk).performClick();
        assertTrue(generator.isFinishing());
        Intent result = shadowOf(generator).getResultIntent();
        // Hands the generator's result code and intent to the add screen as the reply to its
        // request.
        shadowOf(add).receiveResult(request, shadowOf(generator).getResultCode(), result);
        // The password travels in the result_pwd extra.
        return result.getStringExtra("result_pwd");
    }

    private static List<EditText> valueRows(Activity add) {
        List<EditText> rows = new ArrayList<>();
        ViewGroup container = add.findViewById(R.id.linear00001);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // A value row is a group whose first child is an EditText; every other child of the
            // container is skipped.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(0) instanceof EditText) {
                rows.add((EditText) ((ViewGroup) child).getChildAt(0));
            }
        }
        return rows;
    }
}
