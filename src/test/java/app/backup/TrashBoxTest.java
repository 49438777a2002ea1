/*
 * Robolectric tests of the trash box page (page 5), which lists cards whose CL_USE is "N". Setup
 * writes three such cards straight into the database, each with one item row and one kind-4 log
 * row, then opens the page. The tests tick rows, press the footer buttons, confirm the dialog and
 * read the tables back through query. The helpers row, tick, titles and ticks only see rows that
 * currently have a view, so tests that need off-screen rows scroll first.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.DbManager;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

/** The trash box: restore and remove, one card or all, and the selection buttons. */
@RunWith(RobolectricTestRunner.class)
public class TrashBoxTest {
    private MainActivity main;
    private DbManager db;

    @Before
    public void threeDeletedCardsInTheTrashBox() throws Exception {
        // The database is opened on the application before the activity starts, so the page's
        // first load already sees these rows.
        db = DbManager.getInstance(AppHost.app());
        for (String title : new String[] {"Mail", "Bank", "Market"}) {
            ContentValues card = new ContentValues();
            card.put("CT_CODE", "101");
            card.put("CL_TITLE", title);
            card.put("CL_USE", "N");
            // Seconds since the epoch; the default date format shows this value as 11/14/2023.
            card.put("CL_UPDATE", 1700000000);
            long id = db.insertRow("TrashBoxTest", "TB_CARD_LIST", card);
            ContentValues item = new ContentValues();
            item.put("CL_ID", id);
            item.put("CI_NAME", "ID");
            db.insertRow("TrashBoxTest", "TB_CARD_ITEMS", item);
            ContentValues log = new ContentValues();
            log.put("CL_ID", id);
            log.put("CG_KIND", "4");
            db.insertRow("TrashBoxTest", "TB_CARD_LOGS", log);
        }
        main = AppHost.startMain();
        AppHost.openPage(main, 5);
    }

    @Test
    public void restoreOneAndRemoveOne() {
        // The rows come back as Bank, Mail, Market rather than in the insertion order Mail, Bank,
        // Market.
        assertEquals(Arrays.asList("Bank", "Mail", "Market"), titles());
        assertEquals("11/14/2023", ((TextView) row(0).findViewById(R.id.textDate)).getText().toString());
        assertEquals(View.GONE, footer());

        tick(0);
        assertEquals(View.VISIBLE, footer());
        main.findViewById(R.id.buttonRestoreItem).performClick();
        confirm();
        // Restoring sets CL_USE back to "Y" and drops the card from the trash list.
        assertEquals("Y", query("select CL_USE from TB_CARD_LIST where CL_TITLE = 'Bank'"));
        assertEquals(Arrays.asList("Mail", "Market"), titles());

        // After the restore, position 1 is Market.
        tick(1);
        main.findViewById(R.id.buttonRemoveItem).performClick();
        confirm();
        assertEquals(Arrays.asList("Mail"), titles());
        // Removing Market deletes its card, item and log rows together, which leaves Bank's and
        // Mail's two of each.
        assertEquals("2 2 2", query("select (select count(*) from TB_CARD_LIST) || ' ' || "
                + "(select count(*) from TB_CARD_ITEMS) || ' ' || (select count(*) from TB_CARD_LOGS)"));
        assertEquals("0", query("select count(*) from TB_CARD_LIST where CL_TITLE = 'Market'"));

        // The restored Bank is back on the main card list (page 0).
        AppHost.openPage(main, 0);
        ListView cards = main.findViewById(android.R.id.list);
        assertEquals("Bank", ((TextView) cards.getChildAt(0).findViewById(R.id.text01)).getText().toString());
    }

    @Test
    public void selectionButtonsTickUntickAndCancel() {
        main.findViewById(R.id.buttonSelectAll).performClick();
        assertEquals(Arrays.asList(true, true, true), ticks());
        assertEquals(View.VISIBLE, footer());
        main.findViewById(R.id.buttonDeselectAll).performClick();
        assertEquals(Arrays.asList(false, false, false), ticks());
        assertEquals(View.GONE, footer());

        // Cancel clears ticks made one by one, just as deselect all clears them after select all.
        tick(1);
        tick(2);
        main.findViewById(R.id.buttonCancel).performClick();
        assertEquals(Arrays.asList(false, false, false), ticks());
        assertEquals(View.GONE, footer());
    }

    @Test
    public void selectionButtonsReachRowsOffScreen() {
        // Thirty more trashed cards make 33 rows, more than fit on screen; position 32 is the
        // last.
        for (int i = 0; i < 30; i++) {
            db.runSql("TrashBoxTest", "insert into TB_CARD_LIST (CT_CODE, CL_TITLE, CL_USE) values ('101', 'Z" + i + "', 'N')");
        }
        AppHost.openPage(main, 5);
        ListView list = main.findViewById(android.R.id.list);
        for (int button : new int[] {R.id.buttonDeselectAll, R.id.buttonCancel}) {
            tick(0);
            // Scrolling to the end recycles the ticked first row's view, so the button must clear
            // a selection that has no view.
            list.setSelection(32);
            AppHost.idle();
            main.findViewById(button).performClick();
            assertEquals(View.GONE, footer());
            list.setSelection(0);
            AppHost.idle();
        }

        main.findViewById(R.id.buttonSelectAll).performClick();
        main.findViewById(R.id.buttonRemoveItem).performClick();
        confirm();
        // Select all covers every row, including those off screen, so all 33 cards are removed.
        assertEquals("0", query("select count(*) from TB_CARD_LIST"));
    }

    @Test
    public void leavingAPageWhileItsListLoadsIsNoError() {
        // A TestScheduler takes the place of the io scheduler, so a page's list load runs only
        // when triggerActions is called.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        // Errors that RxJava cannot deliver are collected here instead of being thrown, so the
        // assertion below can list them.
        RxJavaPlugins.setErrorHandler(errors::add);
        // each page's load runs only after the page has been left
        for (int page : new int[] {5, 3}) {
            AppHost.openPage(main, page);
            AppHost.openPage(main, 0);
            io.triggerActions();
            AppHost.idle();
        }
        // Clears the collecting handler so that later tests report such errors normally.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    public void restoreAllThenRemoveAll() {
        main.findViewById(R.id.buttonRestoreAll).performClick();
        confirm();
        assertEquals("3", query("select count(*) from TB_CARD_LIST where CL_USE = 'Y'"));
        // With every card restored, the trash list shows a single "No items" placeholder.
        assertEquals(Arrays.asList("No items"), titles());

        // Trashes Mail and Market again and reopens the page so the list reloads from the table.
        db.runSql("TrashBoxTest", "update TB_CARD_LIST set CL_USE = 'N' where CL_TITLE != 'Bank'");
        AppHost.openPage(main, 5);
        main.findViewById(R.id.buttonRemoveAll).performClick();
        confirm();
        // Only Bank survives, with one item and one log, so remove all deletes the trashed cards'
        // items and logs along with the cards.
        assertEquals("Bank 1 1", query("select CL_TITLE || ' ' || (select count(*) from TB_CARD_ITEMS) || ' ' || "
                + "(select count(*) from TB_CARD_LOGS) from TB_CARD_LIST"));
    }

    private void confirm() {
        // Confirms the newest dialog and idles so the database change and the list reload finish
        // first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private void tick(int position) {
        // performClick goes through the checkbox's click handling, which is what shows or hides
        // the footer.
        row(position).findViewById(R.id.check01).performClick();
    }

    private int footer() {
        return main.findViewById(R.id.check_menu).getVisibility();
    }

    private View row(int position) {
        return ((ListView) main.findViewById(android.R.id.list)).getChildAt(position);
    }

    /**
     * Reads titles only from rows that have a view, in screen order.
     */
    private List<String> titles() {
        ListView list = main.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textTitle)).getText().toString());
        }
        return titles;
    }

    private List<Boolean> ticks() {
        ListView list = main.findViewById(android.R.id.list);
        List<Boolean> ticks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ticks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.check01)).isChecked());
        }
        return ticks;
    }

    /**
     * Returns the first column of the first row as a string, so counts come back as text such as
     * "3"; callers expect exactly one row.
     */
    private String query(String sql) {
        Cursor cursor = db.fetchRawQuery("TrashBoxTest", sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }
}
