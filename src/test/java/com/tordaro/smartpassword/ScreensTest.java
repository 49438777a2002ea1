/*
 * Smoke tests that launching on a fresh install leads to sign-up, and that every drawer page and
 * every listed activity can be created without failing. Drawer pages are opened through
 * `MainActivity`'s item handler and compared by position with the expected fragment classes. The
 * activities are started from intents with the extras they read, using a card row inserted into
 * the database beforehand.
 */
package com.tordaro.smartpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.tordaro.smartpassword.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.backup.*;
import app.db.DbManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void launcherOpensSignUpOnAFreshInstall() {
        Activity launched = AppHost.launch();
        assertTrue(launched instanceof IntroActivity);
        // With no master key stored, the intro screen's next started activity is the sign-up
        // dialog.
        assertTrue(AppHost.next(launched) instanceof SignupDialogActivity);
    }

    @Test
    public void everyScreenOpens() throws Exception {
        MainActivity main = AppHost.startMain();
        Class<?>[] pages = {CardListFragment.class, TemplatesFragment.class, FavoritesFragment.class,
                HistoryFragment.class, BackupFragment.class, TrashBoxFragment.class, PasswordGenFragment.class,
                PasswordStrengthFragment.class, ProgramInfoFragment.class, AppSettingsFragment.class};
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // `pages[i]` is the fragment class expected for drawer item i, so its order must follow
        // the drawer menu.
        for (int i = menu.size() - 1; i >= 0; i--) {
            main.onNavigationItemSelected(menu.getItem(i));
            AppHost.idle();
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertNotNull(page.getView());
            assertEquals(pages[i], page.getClass());
        }

        ContentValues card = new ContentValues();
        card.put("CT_CODE", "101");
        card.put("CL_TITLE", "Mail");
        // The new row's id is passed to the card view and edit screens so that they open an
        // existing card.
        int cardId = (int) DbManager.getInstance(main).insertRow("ScreensTest", "TB_CARD_LIST", card);
        Intent[] screens = {
                new Intent(main, AddCardActivity.class).putExtra("INTENT_TEMPLATE_CODE", "101").putExtra("INTENT_REFER", 1),
                new Intent(main, ViewTemplateActivity.class).putExtra("INTENT_TEMPLATE_CODE", "101").putExtra("INTENT_REFER", 1),
                new Intent(main, ViewCardActivity.class).putExtra("INTENT_CARD_ID", cardId).putExtra("INTENT_REFER", 1),
                new Intent(main, EditCardActivity.class).putExtra("INTENT_CARD_ID", cardId).putExtra("INTENT_REFER", 1),
                new Intent(main, PasswordGeneratorDialogActivity.class).putExtra("arrayNo", "1"),
                new Intent(main, PutFileActivity.class).putExtra("INTENT_FILNE_NAME", "SmartPassword_20260101_000000.db"),
                new Intent(main, TemplatesDialogActivity.class), new Intent(main, SignupDialogActivity.class),
                new Intent(main, ProgramInfoDialogActivity.class), new Intent(main, GetFileActivity.class),
                new Intent(main, RestoreDefaultsDialog.class), new Intent(main, RestoreDefaultsDialogActivity.class),
                new Intent(main, SmartAppsActivity.class), new Intent(main, FingerPrintDialogActivity.class),
                new Intent(main, BackupGuideDialogActivity.class)};
        for (Intent screen : screens) {
            // Each screen only has to start and have a window with a decor view; nothing in it is
            // checked.
            assertNotNull(AppHost.start(screen).getWindow().getDecorView());
        }
    }
}
