/*
 * Robolectric tests of the main screen after login, driven through AppHost and read back through
 * DbManager queries and views. They cover the first-run template seeding, the drawer badge counts
 * and history cleanup, navigation by drawer, floating button, header and back key, the login
 * timeout, relaunch after a return from the background, and runtime permission requests. The
 * private helpers below read the current page, its title, the badges and single-count queries.
 * Each one-second `settle()` runs the posted main-looper work so that database and fragment
 * changes are visible before the assertions.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartpassword.activity.IntroActivity;
import com.tordaro.smartpassword.activity.TemplatesDialogActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.backup.AppSettingsFragment;
import app.backup.CardListFragment;
import app.backup.ProgramInfoFragment;
import app.db.DbManager;
import app.util.AppConfig;
import app.util.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void firstLoginSeedsTheTemplatesOnceAndShowsAnEmptyList() throws Exception {
        MainActivity main = AppHost.startMain();
        settle();

        // The expected counts of seeded template lists in use and of template items; any change to
        // the seed data must update these numbers.
        assertEquals(12, count(main, "select count(*) from TB_TEMPLATE_LIST where CT_USE = 'Y'"));
        assertEquals(53, count(main, "select count(*) from TB_TEMPLATE_ITEMS"));
        // The join matches every item to a list row by both `_id` and `CT_CODE`, so getting 53
        // here as well means no seeded item points at a missing or mismatched list.
        assertEquals(53, count(main, "select count(*) from TB_TEMPLATE_ITEMS a join TB_TEMPLATE_LIST b on a.CT_ID = b._id and a.CT_CODE = b.CT_CODE"));
        Cursor cursor = DbManager.getInstance(main).fetchRawQuery("MainScreenTest",
                "select TI_VALUE from TB_TEMPLATE_ITEMS where CT_CODE = '104' and TI_TYPE = '1012'", null);
        cursor.moveToFirst();
        // Item values are stored encrypted, so the raw column only compares equal after
        // `CryptoUtil.decrypt`.
        assertEquals("ABC Bank", CryptoUtil.decrypt(cursor.getString(0)));
        cursor.close();
        // The default of true means the assertion also fails if the flag was never written, not
        // only if it is still set.
        assertFalse(AppHost.preferences().getBoolean("PREFERENCE_APP_FIRST_RUN", true));

        // An empty card list still has one adapter row: the placeholder that shows
        // `text_no_items`.
        ListView list = ((ListFragment) page(main)).getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(main.getString(R.string.text_no_items), ((TextView) row.findViewById(R.id.text01)).getText().toString());

        // Opening the card list again seeds nothing more.
        main.onNavigationItemSelected(menu(main).getItem(0));
        settle();
        // These counts have no `CT_USE` filter, so seeding a second time would show up here even
        // as unused rows.
        assertEquals(12, count(main, "select count(*) from TB_TEMPLATE_LIST"));
        assertEquals(53, count(main, "select count(*) from TB_TEMPLATE_ITEMS"));
    }

    @Test
    public void badgesCountTheRowsAndOldHistoryIsDeleted() throws Exception {
        // Rows go in through the application context before the main screen starts, so its startup
        // pass sees them.
        DbManager db = DbManager.getInstance(AppHost.app());
        // From the three cards, `CL_USE` = 'Y' gives 2 cards, 'Y' with favorite gives 1 favorite,
        // and `CL_USE` = 'N' gives 1 trashed card.
        card(db, "Y", "Y");
        card(db, "N", "Y");
        card(db, "N", "N");
        // `CG_REGDATE` holds epoch seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        // Kept for PREFERENCE_RAW_DATA_SAVE_PERIOD days, 7 unless set.
        history(db, now - 6 * 86400);
        history(db, now - 8 * 86400);
        // One empty file in the backup directory gives the backups badge a count of 1.
        File backups = new File(AppConfig.getBackupDir(AppHost.app()));
        backups.mkdirs();
        new File(backups, "SmartPassword_20260101_000000.db").createNewFile();

        MainActivity main = AppHost.startMain();
        settle();

        // cards, templates, favorites, history, backups, trash
        String[] expected = {"2", "12", "1", "1", "1", "1"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("badge " + i, expected[i], badge(main, i));
        }
        // Of the two history rows, only the 6-day-old one remains; the 8-day-old one was removed
        // on startup, which is why the history badge shows 1.
        assertEquals(1, count(main, "select count(*) from TB_CARD_LOGS where CG_REGDATE = " + (now - 6 * 86400)));
    }

    @Test
    public void drawerFabMenuHeaderAndBackOpenTheirScreens() throws Exception {
        MainActivity main = AppHost.startMain();
        settle();
        Menu menu = menu(main);
        View fab = main.findViewById(R.id.fab);
        // The loop walks the drawer backwards, so it ends on item 0, the card list, which is the
        // only page where the floating button is visible.
        for (int i = menu.size() - 1; i >= 0; i--) {
            main.onNavigationItemSelected(menu.getItem(i));
            settle();
            assertEquals(menu.getItem(i).getTitle().toString(), title(main));
            assertTrue(menu.getItem(i).isChecked());
            assertEquals("fab on page " + i, i == 0, fab.getVisibility() == View.VISIBLE);
        }

        // `assertStarted` takes each started intent off the queue, so the toolbar add action below
        // is checked against its own start only.
        fab.performClick();
        assertStarted(main, TemplatesDialogActivity.class);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        assertStarted(main, TemplatesDialogActivity.class);

        // The header icons replace the page just like drawer items do, but their titles come from
        // string resources, not from a menu item.
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.imageInfo).performClick();
        settle();
        assertTrue(page(main) instanceof ProgramInfoFragment);
        assertEquals(main.getString(R.string.title_program_info), title(main));
        header.findViewById(R.id.imageSetting).performClick();
        settle();
        assertTrue(page(main) instanceof AppSettingsFragment);
        assertEquals(main.getString(R.string.title_settings), title(main));

        // Back from a header page returns to the card list under its fragment tag, re-checks
        // drawer item 0 and shows the button again; a second back finishes the activity.
        main.onBackPressed();
        settle();
        assertTrue(page(main) instanceof CardListFragment);
        assertEquals("CardListFragment", page(main).getTag());
        assertTrue(menu.getItem(0).isChecked());
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredLoginSendsTheUserBackToLogin() throws Exception {
        ActivityController<MainActivity> main = login();
        // A pause and resume within the login period keep the screen open.
        main.pause().resume();
        assertFalse(main.get().isFinishing());

        // PREFERENCE_MASTER_KEY_AUTH_PERIOD is 60 minutes unless set.
        AppHost.preferences().edit().putLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", System.currentTimeMillis() - 61 * 60 * 1000).commit();
        main.pause().resume();
        assertTrue(main.get().isFinishing());
        assertStarted(main.get(), IntroActivity.class);
    }

    @Test
    public void comingBackFromTheBackgroundRelaunchesTheApp() throws Exception {
        ActivityController<MainActivity> main = login();

        // Another screen of the app and back: nothing restarts.
        main.get().findViewById(R.id.fab).performClick();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // The calls follow the real handover order: the main screen stops while the other screen
        // is up, the other screen pauses before the main screen resumes, and it is destroyed
        // afterwards.
        main.pause().stop();
        other.pause();
        main.restart().resume();
        other.stop().destroy();
        assertFalse(main.get().isFinishing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // Home, then back to the app.
        main.pause().stop();
        main.restart().resume();
        assertTrue(main.get().isFinishing());
        Intent relaunch = shadowOf(main.get()).getNextStartedActivity();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        assertEquals(launcher.getComponent(), relaunch.getComponent());
        // The relaunch targets the launcher component and carries `FLAG_ACTIVITY_CLEAR_TASK`, so
        // it starts a fresh task instead of stacking on the old one.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void missingPermissionsAreAskedForAndDeniedOnesReported() throws Exception {
        AppHost.startMain();
        // Starting the main screen with permissions not granted queues a request activity on the
        // application; that intent is started to inspect what it asks for.
        Intent request = shadowOf(AppHost.app()).getNextStartedActivity();
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE};
        Activity asking = AppHost.start(request);
        // Both permissions are requested in one call, in this order.
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));

        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ((androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback) asking).onRequestPermissionsResult(0, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // Only the denied permission is reported: the toast text, a newline, then the permission
        // name in brackets.
        assertEquals(AppHost.app().getString(R.string.toast_permission_denied) + "\n[" + Manifest.permission.CALL_PHONE + "]",
                ShadowToast.getTextOfLatestToast());

        // All granted: nothing is asked.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Old queued starts are cleared so the null check sees only what this second start
        // produces.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        AppHost.start(MainActivity.class);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    /** Signs up and logs in as AppHost.startMain does, keeping the controllers; the login screen stops once the main screen covers it. */
    private static ActivityController<MainActivity> login() throws Exception {
        // An encrypted master key makes the launcher open the login form instead of sign-up.
        AppHost.preferences().edit().putString("PREFERENCE_MASTER_KEY", CryptoUtil.encrypt(AppHost.PASSWORD)).commit();
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup();
        ((EditText) intro.get().findViewById(R.id.editPwd)).setText(AppHost.PASSWORD);
        intro.get().findViewById(R.id.btnLogin).performClick();
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        // The intro screen pauses before the main screen is set up and stops after it, matching
        // the order of a real transition.
        intro.pause();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        intro.stop();
        settle();
        // Starts queued during login are dropped, so callers' start assertions only see what
        // happens later.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        return main;
    }

    private static void settle() {
        // This runs every main-looper task due within the next second, including delayed posts,
        // not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertStarted(Activity from, Class<?> type) {
        // This consumes one queued intent; if none was started it fails with a null pointer
        // instead of an assertion message.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static Menu menu(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static String title(MainActivity main) {
        // The title is read from the action bar's custom view, not from the toolbar's own title.
        return ((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.acionbar_title)).getText().toString();
    }

    private static String badge(MainActivity main, int position) {
        // Each drawer item's badge is its action view, read as a `TextView`.
        return ((TextView) menu(main).getItem(position).getActionView()).getText().toString();
    }

    private static int count(MainActivity main, String sql) {
        // The query must return a single numeric value; only the first column of the first row is
        // read, and the cursor is closed before returning.
        Cursor cursor = DbManager.getInstance(main).fetchRawQuery("MainScreenTest", sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private static void card(DbManager db, String favorite, String use) {
        ContentValues card = new ContentValues();
        card.put("CT_CODE", "101");
        card.put("CL_TITLE", "Mail");
        card.put("CL_FAVORITE", favorite);
        card.put("CL_USE", use);
        // Only code, title and the two flags are set; the cards all share template code 101.
        db.insertRow("MainScreenTest", "TB_CARD_LIST", card);
    }

    private static void history(DbManager db, long regDate) {
        ContentValues log = new ContentValues();
        log.put("CL_ID", "1");
        log.put("CG_KIND", "VIEW");
        log.put("CG_REGDATE", regDate);
        // Every history row refers to card id 1 with kind VIEW and differs only by its timestamp
        // in seconds.
        db.insertRow("MainScreenTest", "TB_CARD_LOGS", log);
    }
}
