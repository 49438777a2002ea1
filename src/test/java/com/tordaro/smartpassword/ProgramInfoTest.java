/*
 * Robolectric tests of the program-info page and dialog, the share action, the other-apps screen
 * and the ad banner. Each test triggers a click or menu action and then checks the intent that was
 * started: its action, data URI, extras or target component. `started` takes the next intent off
 * the queue and fails if there is none, so each click is matched to exactly one start. `intro()`
 * prepares a stored master key so that launching opens the login screen, and `assertShare` checks
 * the chooser shape used by every share entry point.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartpassword.activity.IntroActivity;
import com.tordaro.smartpassword.activity.ProgramInfoDialogActivity;
import com.tordaro.smartpassword.activity.SmartAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashSet;
import java.util.Set;

import app.util.CryptoUtil;

/** Program info, sharing, the other-apps screen and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class ProgramInfoTest {
    /**
     * Must equal the application's package, since it is used both for the expected store link and
     * to look up the installed package info.
     */
    private static final String PACKAGE = "com.tordaro.smartpassword";

    private static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** The share chooser: an ACTION_SEND whose text holds the app name and the store link. */
    private static void assertShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in `EXTRA_INTENT`; only that inner intent holds
        // the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Smart Password") && text.contains("market://details?id=" + PACKAGE));
    }

    private static Menu toolbarMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static IntroActivity intro() throws Exception {
        // With a master key present the launcher opens the login screen instead of sign-up, which
        // gives the intro toolbar its menu.
        AppHost.preferences().edit().putString("PREFERENCE_MASTER_KEY", CryptoUtil.encrypt(AppHost.PASSWORD)).commit();
        return (IntroActivity) AppHost.launch();
    }

    @Test
    public void programInfoShowsVersionAndStartsItsLinks() throws Exception {
        MainActivity main = AppHost.startMain();
        // The version name is changed on the installed package record before the info page is
        // opened, so the page must read it at display time to show 7.3.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).versionName = "7.3";
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imageInfo).performClick();
        AppHost.idle();
        View info = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        assertEquals("7.3", ((TextView) info.findViewById(R.id.Text03)).getText().toString());

        info.findViewById(R.id.Text07).performClick();
        Intent mail = started(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body includes the device model followed by a comma and a space.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MODEL + ", "));

        // The two arrays are parallel: clicking `links[i]` must start a VIEW intent for `uris[i]`.
        int[] links = {R.id.buttonUpdate, R.id.Text05, R.id.TextCopyright, R.id.TextPrivacyPolicy};
        String[] uris = {"market://details?id=" + PACKAGE, "https://example.com", "https://example.com",
                "https://example.com/privacy"};
        for (int i = 0; i < links.length; i++) {
            info.findViewById(links[i]).performClick();
            Intent view = started(main);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uris[i], view.getDataString());
        }
    }

    @Test
    public void programInfoDialogOpensFromIntroMenuAndCloses() throws Exception {
        IntroActivity intro = intro();
        // A true result means some handler took the menu action.
        assertTrue(toolbarMenu(intro).performIdentifierAction(R.id.action_programinfo, 0));
        Activity dialog = AppHost.next(intro);
        assertTrue(dialog instanceof ProgramInfoDialogActivity);
        dialog.findViewById(R.id.textCancel).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void shareFromIntroAndEveryListScreen() throws Exception {
        IntroActivity intro = intro();
        assertTrue(toolbarMenu(intro).performIdentifierAction(R.id.action_recommendation, 0));
        assertShare(started(intro));

        MainActivity main = AppHost.startMain();
        String recommend = main.getString(R.string.link_menu_recommend);
        // Positions 0 to 9 are the ten drawer pages. The share item is matched by its title
        // ignoring case, and if several titles match the last one is used.
        for (int position = 0; position < 10; position++) {
            AppHost.openPage(main, position);
            Menu menu = toolbarMenu(main);
            MenuItem share = null;
            for (int i = 0; i < menu.size(); i++) {
                if (recommend.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    share = menu.getItem(i);
                }
            }
            assertNotNull("share item on page " + position, share);
            menu.performIdentifierAction(share.getItemId(), 0);
            assertShare(started(main));
        }
    }

    @Test
    public void smartAppsStartsTheAppOrItsStorePageAndShares() {
        // With checks on, a start whose intent no activity resolves fails, so a store activity
        // that accepts VIEW intents with the `market` scheme is registered first.
        shadowOf(AppHost.app()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(AppHost.app().getPackageManager());
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        packages.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        packages.addIntentFilterForActivity(store, market);

        SmartAppsActivity apps = AppHost.start(SmartAppsActivity.class);
        // The app rows are the siblings of the share row; the loop leaves out the last child.
        ViewGroup rows = (ViewGroup) apps.findViewById(R.id.linearLinkAppShare).getParent();
        Set<String> targets = new HashSet<>();
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            rows.getChildAt(i).performClick();
            Intent intent = started(apps);
            // Only this app is installed: its row opens it, every other row its store page.
            if (rows.getChildAt(i).getId() == R.id.linearLinkPasswordManager) {
                assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
                targets.add(intent.getComponent().getPackageName());
            } else {
                assertTrue(intent.getDataString().startsWith("market://details?id="));
                targets.add(intent.getData().getQueryParameter("id"));
            }
        }
        // One distinct target per row means no two rows open the same app or store page.
        assertEquals(rows.getChildCount() - 1, targets.size());

        ComponentName notepad = new ComponentName("com.james.SmartNotepad", "com.james.SmartNotepad.NoteList");
        // Once the notepad's activity exists, its row starts it directly instead of the store
        // page.
        packages.addActivityIfNotPresent(notepad);
        apps.findViewById(R.id.linearLinkNotes).performClick();
        assertEquals(notepad, started(apps).getComponent());

        // Checks are turned off before sharing so the chooser start does not need a resolving
        // activity.
        shadowOf(AppHost.app()).checkActivities(false);
        apps.findViewById(R.id.linearLinkAppShare).performClick();
        assertShare(started(apps));
    }

    @Test
    public void everyScreenWithAnAdContainerShowsTheBanner() throws Exception {
        MainActivity main = AppHost.startMain();
        int containers = 0;
        for (int position = 0; position < 10; position++) {
            ViewGroup container = AppHost.openPage(main, position).findViewById(R.id.ad_view_container);
            if (container != null) {
                containers++;
                assertEquals("page " + position, 1, container.getChildCount());
                assertTrue("page " + position, container.getChildAt(0) instanceof AdView);
            }
        }
        // Nine of the ten pages have an ad container, and each container holds exactly one
        // `AdView`.
        assertEquals(9, containers);
    }
}
