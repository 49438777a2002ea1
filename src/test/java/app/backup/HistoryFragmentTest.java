/*
 * Robolectric tests of the history page (page 3 of the main activity), which lists TB_CARD_LOGS
 * entries with their card's title, newest first. Each test writes cards and log rows straight into
 * the database through DbManager with the card and log helpers, then opens the page. It drives the
 * list, its checkboxes and the footer buttons, and reads the tables back to see what was removed.
 * Each remove button raises an alert dialog, so confirm must follow it; confirm idles the main
 * looper so the list has reloaded before anything is asserted.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.ViewCardActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DbManager;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Log times are stored in seconds since the epoch. Starting an hour back keeps every entry in
     * the past, even with the +40 second offsets added below.
     */
    private static final long T0 = System.currentTimeMillis() / 1000 - 3600;

    /**
     * Inserts a card for template code "101" and returns its new row id, narrowed to int because
     * log rows and intents carry the card id as an int.
     */
    private static int card(MainActivity main, String title) {
        ContentValues card = new ContentValues();
        card.put("CT_CODE", "101");
        card.put("CL_TITLE", title);
        return (int) DbManager.getInstance(main).insertRow("HistoryFragmentTest", "TB_CARD_LIST", card);
    }

    /**
     * time is in seconds; the list converts it for display, which is why the date assertion below
     * multiplies by 1000.
     */
    private static void log(MainActivity main, int cardId, String kind, long time) {
        ContentValues log = new ContentValues();
        log.put("CL_ID", cardId);
        log.put("CG_KIND", kind);
        log.put("CG_REGDATE", time);
        DbManager.getInstance(main).insertRow("HistoryFragmentTest", "TB_CARD_LOGS", log);
    }

    /**
     * try-with-resources closes the cursor even when the read throws.
     */
    private static int logCount(MainActivity main) {
        try (Cursor c = DbManager.getInstance(main).fetchRawQuery("HistoryFragmentTest",
                "select count(*) from TB_CARD_LOGS", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static ListView openHistory(MainActivity main) {
        AppHost.openPage(main, 3);
        return (ListView) main.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps the positive button of the newest dialog, then idles so the deletion and the list
     * reload land before the caller asserts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    @Test
    public void listsTheLogNewestFirstAndRemovesOneEntry() throws Exception {
        MainActivity main = AppHost.startMain();
        // Date format "3" renders as yyyy/MM/dd HH:mm:ss, as the row check below expects.
        AppHost.preferences().edit().putString("PREFERENCE_DATE_FORMAT", "3").commit();
        int mail = card(main, "Mail");
        int bank = card(main, "Bank");
        // Kinds map to labels as 1 Added, 2 Edited, 3 Viewed and 4 Moved to trash; the loop below
        // checks this mapping together with the newest-first order.
        log(main, mail, "1", T0);
        log(main, bank, "1", T0 + 10);
        log(main, mail, "3", T0 + 20);
        log(main, mail, "2", T0 + 30);
        log(main, bank, "4", T0 + 40);

        ListView list = openHistory(main);
        assertEquals(5, list.getAdapter().getCount());
        String[][] shown = {{"Bank", "Moved to trash"}, {"Mail", "Edited"}, {"Mail", "Viewed"}, {"Bank", "Added"}, {"Mail", "Added"}};
        for (int i = 0; i < shown.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(shown[i][0], text(row, R.id.textTitle));
            // Rows are 10 seconds apart, so row i holds time T0 + 40 - 10i: row 0 is the Bank
            // trash entry at T0 + 40, and row 4 is the Mail add at T0.
            assertEquals(new DateTime((T0 + 40 - 10 * i) * 1000L).toString("yyyy/MM/dd HH:mm:ss"), text(row, R.id.textDate));
            assertEquals(shown[i][1], text(row, R.id.textKind));
        }

        // tick the second row ("Mail", edited) and remove it
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check01)).setChecked(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.check_menu).getVisibility());
        main.findViewById(R.id.buttonRemoveItem).performClick();
        confirm();
        // Only Mail's log rows with kinds 1 and 3 should remain, in time order. This proves the
        // removal deleted a single log row, not the card or all of its logs.
        try (Cursor c = DbManager.getInstance(main).fetchRawQuery("HistoryFragmentTest",
                "select CG_KIND from TB_CARD_LOGS where CL_ID = ? order by CG_REGDATE", new String[]{"" + mail})) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("1", c.getString(0));
            c.moveToNext();
            assertEquals("3", c.getString(0));
        }
        // The former row 2 (Mail, Viewed) moves up to position 1 once the edited entry is gone.
        // The footer hides because nothing is ticked any more.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Viewed", text(list.getAdapter().getView(1, null, list), R.id.textKind));
        assertEquals(View.GONE, main.findViewById(R.id.check_menu).getVisibility());
    }

    @Test
    public void removeAllEmptiesTheLogButKeepsTheCards() throws Exception {
        MainActivity main = AppHost.startMain();
        int mail = card(main, "Mail");
        log(main, mail, "1", T0);
        log(main, mail, "3", T0 + 1);
        ListView list = openHistory(main);
        assertEquals(2, list.getAdapter().getCount());

        main.findViewById(R.id.buttonRemoveAll).performClick();
        confirm();
        assertEquals(0, logCount(main));
        // Once emptied, the adapter still reports one row: a "No items" placeholder, which must
        // not open anything when tapped.
        assertEquals(1, list.getAdapter().getCount());
        View empty = list.getAdapter().getView(0, null, list);
        assertEquals("No items", text(empty, R.id.textTitle));
        // Drains any activity already started, so the assertNull below sees only what the tap on
        // the placeholder starts.
        shadowOf(main).getNextStartedActivity();
        list.performItemClick(empty, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        try (Cursor c = DbManager.getInstance(main).fetchRawQuery("HistoryFragmentTest",
                "select count(*) from TB_CARD_LIST", null)) {
            c.moveToFirst();
            // Removing the whole log leaves the card row itself in TB_CARD_LIST.
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void tappingARowOpensTheCardReadOnly() throws Exception {
        MainActivity main = AppHost.startMain();
        int mail = card(main, "Mail");
        int bank = card(main, "Bank");
        log(main, mail, "1", T0);
        log(main, bank, "2", T0 + 1);
        ListView list = openHistory(main);
        // Drains earlier starts so that peekNextStartedActivity returns the intent from this tap.
        shadowOf(main).getNextStartedActivity();

        // With the newest entry first, row 1 is the Mail entry at T0, so the intent must carry
        // Mail's id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(ViewCardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mail, intent.getIntExtra("INTENT_CARD_ID", -1));
        // Referrer 4 marks the history page; a card opened from there shows no edit or delete menu
        // items.
        assertEquals(4, intent.getIntExtra("INTENT_REFER", 0));

        ViewCardActivity view = AppHost.next(main);
        assertEquals("Mail", ((TextView) view.findViewById(R.id.textValueTitle)).getText().toString());
        Menu menu = new RoboMenu(view);
        view.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_menu_edit));
        assertNull(menu.findItem(R.id.action_menu_delete));
    }

    @Test
    public void selectionButtonsReachRowsOffScreen() throws Exception {
        MainActivity main = AppHost.startMain();
        int mail = card(main, "Mail");
        // Forty entries are more than the list lays out at once, as the next assertion confirms,
        // so some rows have no view.
        for (int i = 0; i < 40; i++) {
            log(main, mail, "1", T0 + i);
        }
        ListView list = openHistory(main);
        assertTrue(list.getChildCount() < 40);

        // a row ticked, scrolled off screen, then deselect all or cancel: nothing stays selected
        for (int button : new int[] {R.id.buttonDeselectAll, R.id.buttonCancel}) {
            ((CheckBox) list.getChildAt(0).findViewById(R.id.check01)).setChecked(true);
            // The first row is ticked and then scrolled away to position 39, so its view is
            // recycled. The button must clear the selection anyway, which the hidden footer shows.
            scroll(list, 39);
            main.findViewById(button).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.check_menu).getVisibility());
            scroll(list, 0);
        }

        // Select all must also mark the rows that have no view; removing then empties the whole
        // log.
        main.findViewById(R.id.buttonSelectAll).performClick();
        main.findViewById(R.id.buttonRemoveItem).performClick();
        confirm();
        assertEquals(0, logCount(main));
    }

    /**
     * Moves the list and idles so the layout runs and row views are rebound before the next step.
     */
    private static void scroll(ListView list, int position) {
        list.setSelection(position);
        AppHost.idle();
    }
}
