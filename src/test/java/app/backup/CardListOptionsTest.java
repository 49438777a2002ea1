/*
 * Each test starts from three cards inserted before MainActivity is built through a controller, so
 * the first list shown holds all three. The controller is kept so a test can pause, stop and
 * restart the activity by hand. Tests act on real rows, the toolbar menu and list dialogs, then
 * read preferences, the card table or the list's child views. titles(), row() and shown() read
 * only what is laid out on screen.
 */
package app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.EditCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.DbManager;

/** The card list's favorite box, search and options menu, the favorites screen, and a direct edit from the card pages. */
@RunWith(RobolectricTestRunner.class)
public class CardListOptionsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void threeCardsAndLogin() throws Exception {
        // Registration times step one day (86400 s) apart from 1700000000, so Mail is oldest and
        // Market newest. The date asserted later for Mail comes from that first value.
        String[] titles = {"Mail", "Bank", "Market"};
        for (int i = 0; i < titles.length; i++) {
            ContentValues card = new ContentValues();
            card.put("CT_CODE", "101");
            card.put("CL_TITLE", titles[i]);
            card.put("CL_REGDATE", 1700000000 + i * 86400);
            DbManager.getInstance(AppHost.app()).insertRow("CardListOptionsTest", "TB_CARD_LIST", card);
        }
        // MainActivity starts only after the rows exist, so its first list already holds them.
        controller = AppHost.startMainController();
        main = controller.get();
    }

    @Test
    public void favoriteBoxMarksTheCardAndTheFavoritesListShowsOnlyIt() {
        // Ticking Mail's box stores Y and shows a message that shown() looks for anywhere in the
        // window.
        row("Mail").findViewById(R.id.checkFavorite).performClick();
        AppHost.idle();
        assertEquals("Y", column("CL_FAVORITE", "Mail"));
        assertTrue(shown("Added to favorites."));

        AppHost.openPage(main, 2);
        assertEquals(Arrays.asList("Mail"), titles());
        // Unticking from the favorites page writes N back.
        row("Mail").findViewById(R.id.checkFavorite).performClick();
        assertEquals("N", column("CL_FAVORITE", "Mail"));

        AppHost.openPage(main, 0);
        // Two taps in a row end where Bank began, N, and the removal message must be on screen.
        row("Bank").findViewById(R.id.checkFavorite).performClick();
        row("Bank").findViewById(R.id.checkFavorite).performClick();
        AppHost.idle();
        assertEquals("N", column("CL_FAVORITE", "Bank"));
        assertTrue(shown("Removed from favorites."));
    }

    @Test
    public void searchListsTheMatchingTitlesAndBackReturnsToAll() {
        SearchView search = (SearchView) toolbarMenu().findItem(R.id.action_search).getActionView();
        // The search item is expanded and its button clicked before the query is submitted. "Ma"
        // keeps Mail and Market, and the title shows the query after the # sign.
        toolbarMenu().performIdentifierAction(R.id.action_search, 0);
        search.findViewById(androidx.appcompat.R.id.search_button).performClick();
        search.setQuery("Ma", true);
        AppHost.idle();
        assertEquals(Arrays.asList("Mail", "Market"), titles());
        assertEquals("Cards # Ma", ((TextView) main.findViewById(R.id.acionbar_title)).getText().toString());

        // Back closes the search and lists every card again, Bank first.
        main.onBackPressed();
        AppHost.idle();
        assertEquals(Arrays.asList("Bank", "Mail", "Market"), titles());
    }

    @Test
    public void sortStoresTheOrderAndReordersTheList() {
        // Menu item 1 opens the sort list. Position 5 stores S6 and orders the cards newest
        // registration first: Market, Bank, Mail.
        toolbarMenu().performIdentifierAction(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        AppHost.idle();
        assertEquals("S6", AppHost.preferences().getString("PREFERENCE_SORT", ""));
        assertEquals(Arrays.asList("Market", "Bank", "Mail"), titles());
    }

    @Test
    public void dateFormatSimpleViewShortcutAutoBackupAndClearAll() {
        // Menu item 3 toggles simple view; after one tap the stored value is false and the date
        // lines show.
        toolbarMenu().performIdentifierAction(3, 0);
        AppHost.idle();
        assertFalse(AppHost.preferences().getBoolean("PREFERENCE_SIMPLE_VIEW", true));
        TextView regDate = row("Mail").findViewById(R.id.text02);
        assertEquals(View.VISIBLE, regDate.getVisibility());
        // The leading space is part of the shown text.
        assertEquals(" 11/14/2023", regDate.getText().toString());

        toolbarMenu().performIdentifierAction(2, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        AppHost.idle();
        assertEquals("3", AppHost.preferences().getString("PREFERENCE_DATE_FORMAT", ""));
        assertEquals(" 2023/11/14", ((TextView) row("Mail").findViewById(R.id.text02)).getText().toString());

        toolbarMenu().performIdentifierAction(3, 0);
        AppHost.idle();
        assertEquals(View.GONE, row("Mail").findViewById(R.id.text02).getVisibility());

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Menu item 4 toggles the status bar entry: the first tap stores "2" and posts one
        // notification, and the second removes it.
        toolbarMenu().performIdentifierAction(4, 0);
        assertEquals("2", AppHost.preferences().getString("PREFERENCE_STATUSBAR_INTEGRATION", ""));
        assertEquals(1, shadowOf(notifications).size());
        toolbarMenu().performIdentifierAction(4, 0);
        assertEquals(0, shadowOf(notifications).size());

        // Menu item 5 flips auto backup off, then back on.
        toolbarMenu().performIdentifierAction(5, 0);
        assertFalse(AppHost.preferences().getBoolean("PREFERENCE_AUTO_BACKUP", true));
        toolbarMenu().performIdentifierAction(5, 0);
        assertTrue(AppHost.preferences().getBoolean("PREFERENCE_AUTO_BACKUP", false));

        // Menu item 7 clears all cards after a confirmation. Rows stay in the table with CL_USE
        // set to N, and the list shows its empty row.
        toolbarMenu().performIdentifierAction(7, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("N", column("CL_USE", "Market"));
        assertEquals(Arrays.asList("No items"), titles());
    }

    @Test
    public void favoritesOffersSortDateFormatAndSimpleView() {
        // Every card but Bank becomes a favorite, written straight to the table.
        DbManager.getInstance(main).runSql("CardListOptionsTest", "update TB_CARD_LIST set CL_FAVORITE = 'Y' where CL_TITLE != 'Bank'");
        AppHost.openPage(main, 2);
        // On the favorites page, sort position 1 puts Market before Mail.
        toolbarMenu().performIdentifierAction(1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        AppHost.idle();
        assertEquals(Arrays.asList("Market", "Mail"), titles());

        // The favorites page uses its own ids, 11 for date format and 8 for simple view; format
        // position 2 shows the day first.
        toolbarMenu().performIdentifierAction(11, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        AppHost.idle();
        toolbarMenu().performIdentifierAction(8, 0);
        AppHost.idle();
        TextView regDate = row("Mail").findViewById(R.id.text02);
        assertEquals(View.VISIBLE, regDate.getVisibility());
        assertEquals(" 14/11/2023", regDate.getText().toString());
    }

    @Test
    public void aDirectEditIdOpensTheEditorOnce() {
        // The same check runs on each page that reads a DIRECT_EDIT_DBID argument.
        for (Fragment page : new Fragment[] {new CardListFragment(), new FavoritesFragment(), new TemplatesFragment()}) {
            Bundle args = new Bundle();
            args.putInt("DIRECT_EDIT_DBID", 1);
            page.setArguments(args);
            // Clears earlier starts so the next one read belongs to this page.
            shadowOf(main).clearNextStartedActivities();
            main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commitNow();
            Intent edit = shadowOf(main).getNextStartedActivity();
            assertEquals(EditCardActivity.class.getName(), edit.getComponent().getClassName());

            // back from the editor, the page starts again and stays
            ActivityController<Activity> editor = Robolectric.buildActivity(Activity.class, edit).setup();
            // Mirrors a device returning from the editor: main pauses and stops, the editor
            // pauses, main restarts and resumes, then the editor is destroyed. The page must not
            // start the editor a second time.
            controller.pause().stop();
            editor.pause();
            controller.restart().resume();
            editor.stop().destroy();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    private Menu toolbarMenu() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private List<String> titles() {
        // android.R.id.list finds the list of whichever list page is shown.
        ListView list = main.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // Only children currently laid out are read, so rows not laid out are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text01)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        ListView list = main.findViewById(android.R.id.list);
        // indexOf gives -1 for a title not shown, and getChildAt(-1) then returns null.
        return list.getChildAt(titles().indexOf(title));
    }

    private String column(String column, String title) {
        // The title is bound as a parameter, while the column name is joined into the SQL text.
        // With no matching card, moveToFirst fails and getString throws.
        Cursor cursor = DbManager.getInstance(main).fetchRawQuery("CardListOptionsTest",
                "select " + column + " from TB_CARD_LIST where CL_TITLE = ?", new String[] {title});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private boolean shown(String text) {
        return shownIn(main.getWindow().getDecorView(), text);
    }

    private static boolean shownIn(View view, String text) {
        // contentEquals compares the text whether the view holds a plain or a styled CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Walks the view tree depth first and stops at the first match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shownIn(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
