/*
 * Exercises the card screens on cards inserted directly into the tables, so each test controls
 * titles, item values and time stamps. The long test follows one card from the list through
 * viewing, masking and copying values, editing, deleting and reopening it from the trash. The
 * others cover Copy, the editor's reorder, delete and add buttons, and adding to a card with no
 * items. Database state is checked with small query helpers over AppHost.query, and screen
 * elements are found by their position in the layout container, which the helpers depend on.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tordaro.smartpassword.activity.EditCardActivity;
import com.tordaro.smartpassword.activity.ViewCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.db.DbManager;
import app.util.CryptoUtil;

/** Viewing, editing, copying and deleting a card. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * Stored time stamps are in seconds; the expected screen texts multiply them by 1000 to build
     * a Date.
     */
    private static final long REGDATE = 1600000000L;
    /**
     * Small enough that an update or view stamp the app writes from the current time compares
     * greater.
     */
    private static final long OLD = 1000L;

    @Test
    public void viewEditAndDeleteACard() throws Exception {
        // The third item has an empty value, which insertCard stores unencrypted and the view
        // screen must show as empty text.
        int id = insertCard("Mail", new String[][]{{"1001", "me@example.org"}, {"1002", "s3cret!"}, {"1003", ""}});
        ActivityController<MainActivity> main = AppHost.startMainController();

        // Tap the card in the card list.
        ListView cards = pageList(main.get());
        // Taps the card, the first row of the list.
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // peek leaves the intent queued, so AppHost.next below still starts the view screen from
        // it.
        Intent viewIntent = shadowOf(main.get()).peekNextStartedActivity();
        assertEquals(id, viewIntent.getIntExtra("INTENT_CARD_ID", -1));
        // Refer 1 comes with a card opened from the card list; the trash passes 4 further down.
        assertEquals(1, viewIntent.getIntExtra("INTENT_REFER", -1));
        ViewCardActivity view = AppHost.next(main.get());

        assertEquals("Mail", ((TextView) view.findViewById(R.id.textValueTitle)).getText().toString());
        List<TextView> values = viewValues(view);
        assertEquals("me@example.org", values.get(0).getText().toString());
        assertEquals("s3cret!", values.get(1).getText().toString());
        assertEquals("", values.get(2).getText().toString());
        // Dates are shown in the default date-time format of the stored seconds times 1000.
        String shown = DateFormat.getDateTimeInstance().format(new Date(REGDATE * 1000L));
        assertEquals(shown, ((TextView) view.findViewById(R.id.textRegdate)).getText().toString());
        // The update and last-viewed fields show the inserted OLD stamp, while the next check
        // finds the stored view stamp already past it.
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(OLD * 1000L)),
                ((TextView) view.findViewById(R.id.textUpdate)).getText().toString());
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(OLD * 1000L)),
                ((TextView) view.findViewById(R.id.textViewdate)).getText().toString());
        assertTrue(longValue("select CL_VIEWDATE from TB_CARD_LIST where _id = " + id) > OLD);
        // Opening the card writes one log of kind '3' for it.
        assertEquals(1, count("select * from TB_CARD_LOGS where CL_ID = " + id + " and CG_KIND = '3'"));

        // The eye unmasks and masks the password; tapping a value copies it.
        View eye = ((ViewGroup) values.get(1).getParent()).getChildAt(2);
        assertTrue(values.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();
        assertTrue(values.get(1).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(values.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
        // A tap on a value copies its plain text to the system clipboard.
        values.get(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) view.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("me@example.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit: change the password and save.
        assertTrue(menuIds(view).contains(R.id.action_menu_edit));
        shadowOf(view).clickMenuItem(R.id.action_menu_edit);
        // The edit menu item queues the editor, which is started here from that intent.
        EditCardActivity edit = AppHost.next(view);
        List<EditText> fields = editValues(edit);
        assertEquals("s3cret!", fields.get(1).getText().toString());
        fields.get(1).setText("n3w-pass");
        shadowOf(edit).clickMenuItem(R.id.action_menu_save);
        assertTrue(edit.isFinishing());
        // The new password is stored encrypted, and the untouched first item keeps its earlier
        // encrypted value.
        assertEquals(CryptoUtil.encrypt("n3w-pass"), text("select CI_VALUE from TB_CARD_ITEMS where CL_ID = " + id + " and CI_TYPE = '1002'"));
        assertEquals(CryptoUtil.encrypt("me@example.org"), text("select CI_VALUE from TB_CARD_ITEMS where CL_ID = " + id + " and CI_TYPE = '1001'"));
        // Saving moves CL_UPDATE past OLD and logs one entry of kind '2'.
        assertTrue(longValue("select CL_UPDATE from TB_CARD_LIST where _id = " + id) > OLD);
        assertEquals(1, count("select * from TB_CARD_LOGS where CL_ID = " + id + " and CG_KIND = '2'"));

        // Delete from the view screen.
        view = AppHost.start(viewIntent);
        assertEquals("n3w-pass", viewValues(view).get(1).getText().toString());
        shadowOf(view).clickMenuItem(R.id.action_menu_delete);
        // Confirms the delete dialog; idle runs the posted work that finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(view.isFinishing());
        // Deleting keeps the row and sets CL_USE to 'N', then logs one entry of kind '4'.
        assertEquals("N", text("select CL_USE from TB_CARD_LIST where _id = " + id));
        assertEquals(1, count("select * from TB_CARD_LOGS where CL_ID = " + id + " and CG_KIND = '4'"));

        // It leaves the card list and shows in the trash box, where it opens read-only.
        main.pause().stop().restart().start().resume();
        // Stopping and restarting the main screen lets its list reload; idle delivers the reload's
        // results.
        AppHost.idle();
        assertFalse(AppHost.texts(pageList(main.get())).contains("Mail"));
        // Drawer position 5 opens the trash page, whose list is read through the page's view.
        ListView trash = AppHost.openPage(main.get(), 5).findViewById(android.R.id.list);
        assertTrue(AppHost.texts(trash).contains("Mail"));
        trash.performItemClick(trash.getAdapter().getView(0, null, trash), 0, 0);
        ViewCardActivity readOnly = AppHost.next(main.get());
        // Opened from the trash, the card carries refer 4, and the view screen's menu then lacks
        // edit, copy and delete.
        assertEquals(4, readOnly.getIntent().getIntExtra("INTENT_REFER", -1));
        assertEquals("Mail", ((TextView) readOnly.findViewById(R.id.textValueTitle)).getText().toString());
        List<Integer> ids = menuIds(readOnly);
        assertFalse(ids.contains(R.id.action_menu_edit));
        assertFalse(ids.contains(R.id.action_menu_copy));
        assertFalse(ids.contains(R.id.action_menu_delete));
    }

    @Test
    public void copyMakesANewCardWithTheSameItemsAndEditsIt() throws Exception {
        // Two items, so the copy's item rows can be compared with the original's row by row.
        int id = insertCard("Mail", new String[][]{{"1001", "me@example.org"}, {"1002", "s3cret!"}});
        ViewCardActivity view = AppHost.start(new Intent(AppHost.app(), ViewCardActivity.class)
                .putExtra("INTENT_CARD_ID", id).putExtra("INTENT_REFER", 1));
        // Cancel leaves Copy working.
        assertTrue(AppHost.menu(view).performIdentifierAction(R.id.action_menu_copy, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(view.isFinishing());
        assertTrue(AppHost.menu(view).performIdentifierAction(R.id.action_menu_copy, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(view.isFinishing());

        // The copy's title is the original's title followed by the text_copy string in
        // parentheses.
        String title = "Mail (" + view.getString(R.string.text_copy) + ")";
        // The copy keeps template code 101 and gets a new row id; longValue fails if no card has
        // that title.
        int copy = (int) longValue("select _id from TB_CARD_LIST where CL_TITLE = '" + title + "' and CT_CODE = '101'");
        assertNotEquals(id, copy);
        String items = "select CI_TYPE, CI_NAME, CI_VALUE, CI_SORT from TB_CARD_ITEMS where CL_ID = %d order by CI_SORT";
        // Type, name, encrypted value and sort key all match, row by row in sort order.
        assertEquals(rows(String.format(items, id)), rows(String.format(items, copy)));
        // The copy is logged as an add, kind '1', under its own id.
        assertEquals(1, count("select * from TB_CARD_LOGS where CL_ID = " + copy + " and CG_KIND = '1'"));

        // After copying, the view screen starts the editor on the copy, not on the original.
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(EditCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(copy, next.getIntExtra("INTENT_CARD_ID", -1));
        assertEquals(title, ((EditText) AppHost.start(next).findViewById(R.id.textValueTitle)).getText().toString());
    }

    @Test
    public void editorReordersDeletesAndAddsItems() throws Exception {
        // Values a, b and c let the editor's row order be read back from its fields.
        int id = insertCard("Mail", new String[][]{{"1001", "a"}, {"1002", "b"}, {"1003", "c"}});
        EditCardActivity edit = AppHost.start(new Intent(AppHost.app(), EditCardActivity.class)
                .putExtra("INTENT_CARD_ID", id).putExtra("INTENT_REFER", 1));
        // _id breaks ties when two items share a CI_SORT value.
        String order = "select CI_TYPE from TB_CARD_ITEMS where CL_ID = " + id + " order by CI_SORT, _id";

        // The first row cannot go up, the last cannot go down.
        titleIcon(edit, 0, 1).performClick();
        titleIcon(edit, 2, 2).performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(edit.getWindow().getDecorView()).contains(edit.getString(R.string.toast_unable)));
        assertEquals(List.of("1001", "1002", "1003"), column(order));

        // Down on row 0 swaps it with row 1 both in the table and on screen, without any save
        // step.
        titleIcon(edit, 0, 2).performClick();           // down
        assertEquals(List.of("1002", "1001", "1003"), column(order));
        assertEquals(List.of("b", "a", "c"), texts(editValues(edit)));
        // Up on row 2 moves 1003 above 1001, giving 1002, 1003, 1001.
        titleIcon(edit, 2, 1).performClick();           // up
        assertEquals(List.of("1002", "1003", "1001"), column(order));
        assertEquals(List.of("b", "c", "a"), texts(editValues(edit)));

        // Delete the middle item.
        titleIcon(edit, 1, 3).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirmation, the middle item 1003 is gone from the table and from the screen.
        AppHost.idle();
        assertEquals(List.of("1002", "1001"), column(order));
        assertEquals(List.of("b", "a"), texts(editValues(edit)));

        // Add an item of the picked type after the others.
        String[] codes = edit.getResources().getStringArray(R.array.array_item_code);
        // The picker's rows follow array_item_code, so the index of code 1016 is the row to tap.
        int phone = java.util.Arrays.asList(codes).indexOf("1016");
        edit.findViewById(R.id.btnAddItem).performClick();
        androidx.appcompat.app.AlertDialog picker = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = picker.getListView();
        choices.performItemClick(choices.getAdapter().getView(phone, null, choices), phone, phone);
        // The choice takes effect through the positive button, after which the new item is placed
        // after the others.
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(List.of("1002", "1001", "1016"), column(order));
        assertEquals(3, editValues(edit).size());

        // The last item is not deleted.
        titleIcon(edit, 2, 3).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Two confirmed deletes leave a single item.
        AppHost.idle();
        titleIcon(edit, 1, 3).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(List.of("1002"), column(order));
        // Clears the latest dialog, so the null check below sees only a dialog raised by this tap.
        ShadowDialog.reset();
        titleIcon(edit, 0, 3).performClick();
        // Delete on the only remaining item opens no confirmation, and the table stays unchanged.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("1002"), column(order));
    }

    @Test
    public void anItemIsAddedToACardWithoutItems() throws Exception {
        // An empty items array inserts the card with no item rows.
        int id = insertCard("Note", new String[0][]);
        EditCardActivity edit = AppHost.start(new Intent(AppHost.app(), EditCardActivity.class)
                .putExtra("INTENT_CARD_ID", id).putExtra("INTENT_REFER", 1));
        // Confirming the picker without choosing a row adds an item of type 1001.
        edit.findViewById(R.id.btnAddItem).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(List.of("1001"), column("select CI_TYPE from TB_CARD_ITEMS where CL_ID = " + id));
        assertEquals(1, editValues(edit).size());
    }

    // ---- helpers ----

    private static int insertCard(String title, String[][] items) {
        // Writes directly to the tables without going through the screens; AppHost.app() prepares
        // the test's app first.
        DbManager db = DbManager.getInstance(AppHost.app());
        ContentValues card = new ContentValues();
        card.put("CT_CODE", "101");
        card.put("CL_TITLE", title);
        card.put("CL_REGDATE", REGDATE);
        card.put("CL_UPDATE", OLD);
        card.put("CL_VIEWDATE", OLD);
        // insertRow's long row id is cast to int, the type in which the screens' intents carry
        // card ids.
        int id = (int) db.insertRow("CardTest", "TB_CARD_LIST", card);
        for (int i = 0; i < items.length; i++) {
            ContentValues item = new ContentValues();
            item.put("CL_ID", id);
            item.put("CI_TYPE", items[i][0]);
            item.put("CI_NAME", "name" + i);
            // An empty value is stored as an empty string, not encrypted, the same way the add
            // screen stores blank rows.
            item.put("CI_VALUE", items[i][1].isEmpty() ? "" : encrypt(items[i][1]));
            // Sort keys 10100, 10200, 10300 and so on leave gaps between items.
            item.put("CI_SORT", 10100 + 100 * i);
            db.insertRow("CardTest", "TB_CARD_ITEMS", item);
        }
        return id;
    }

    private static String encrypt(String value) {
        try {
            // Rethrows any failure unchecked, so callers need no throws clause.
            return CryptoUtil.encrypt(value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ListView pageList(MainActivity main) {
        // The card list of whichever page the main screen currently shows in frame_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView()
                .findViewById(android.R.id.list);
    }

    /** The value views of the view screen: each item adds a spacer, a title row and a value row. */
    private static List<TextView> viewValues(Activity view) {
        ViewGroup container = view.findViewById(R.id.linear00001);
        List<TextView> values = new ArrayList<>();
        // Child indexes 2, 5, 8 and so on are the value rows, and child 0 of each is the value
        // view.
        for (int i = 2; i < container.getChildCount(); i += 3) {
            values.add((TextView) ((ViewGroup) container.getChildAt(i)).getChildAt(0));
        }
        return values;
    }

    private static List<EditText> editValues(Activity edit) {
        List<EditText> values = new ArrayList<>();
        for (TextView value : viewValues(edit)) {
            // The editor uses the same layout positions with EditText values; on the view screen
            // this cast would fail.
            values.add((EditText) value);
        }
        return values;
    }

    /** An icon of an editor row's title line: 1 up, 2 down, 3 delete. */
    private static View titleIcon(Activity edit, int row, int icon) {
        ViewGroup container = edit.findViewById(R.id.linear00001);
        // For row 2, the title line is child 3*2+1 = 7.
        return ((ViewGroup) container.getChildAt(3 * row + 1)).getChildAt(icon);
    }

    private static List<Integer> menuIds(Activity activity) {
        List<Integer> ids = new ArrayList<>();
        // Reads the toolbar menu after idling, so the list holds the ids of the items present on
        // that screen.
        Menu menu = AppHost.menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private static List<String> texts(List<? extends TextView> views) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private static int count(String sql) {
        return AppHost.query(sql).getCount();
    }

    private static String text(String sql) {
        Cursor cursor = AppHost.query(sql);
        // Fails the test when the query returns no row.
        assertTrue(cursor.moveToFirst());
        return cursor.getString(0);
    }

    private static long longValue(String sql) {
        Cursor cursor = AppHost.query(sql);
        assertTrue(cursor.moveToFirst());
        return cursor.getLong(0);
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        Cursor cursor = AppHost.query(sql);
        // Collects column 0 of every row, in the query's order.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        return values;
    }

    private static List<List<String>> rows(String sql) {
        List<List<String>> rows = new ArrayList<>();
        Cursor cursor = AppHost.query(sql);
        while (cursor.moveToNext()) {
            List<String> row = new ArrayList<>();
            // Every column of each row is read as a string, so two result sets can be compared
            // with equals.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.add(cursor.getString(i));
            }
            rows.add(row);
        }
        return rows;
    }
}
