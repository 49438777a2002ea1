/*
 * Runs the login flow from the launcher's activity under Robolectric. IntroActivity opens
 * SignupDialogActivity on launch when no PREFERENCE_MASTER_KEY is stored. It opens
 * FingerPrintDialogActivity when a key is stored and Reprint reports a registered fingerprint.
 * Sign-up stores the key encrypted with CryptoUtil; a successful login stores
 * PREFERENCE_MASTER_KEY_LOGIN_TIME and starts MainActivity. Tests that need an existing account
 * call storeMasterKey before launcher, so the key is already there when the screen is created.
 * Started activities are read off the shadow's queue, and each read takes one, so a dialog opened
 * on launch must be taken with AppHost.next before a later start is checked.
 */
package com.tordaro.smartpassword.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.ajalt.reprint.core.Reprint;
import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.util.CryptoUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void resetSensor() {
        // Reprint keeps the sensor in static fields, so resetting here stops one test's sensor
        // from carrying into the tests run after it.
        Reprint.setSensor(false, false, false);
    }

    /** The launcher's screen, with its controller so the test can pause and resume it as Android does. */
    private static ActivityController<IntroActivity> launcher() {
        // Taken from the package manager, so the test also proves that the manifest launches
        // IntroActivity.
        Intent intent = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume; idling then runs what the
        // screen posted during start-up, before the test looks at started activities.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        AppHost.idle();
        return controller;
    }

    private static void signUp(Activity signup, String password1, String password2) {
        ((EditText) signup.findViewById(R.id.editPwd01)).setText(password1);
        ((EditText) signup.findViewById(R.id.editPwd02)).setText(password2);
        signup.findViewById(R.id.btnSignup).performClick();
    }

    private static void logIn(Activity intro, String password) {
        ((EditText) intro.findViewById(R.id.editPwd)).setText(password);
        intro.findViewById(R.id.btnLogin).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Stores the key in the form sign-up leaves, one that CryptoUtil.decrypt turns back into
     * AppHost.PASSWORD, so the screen treats the account as set up.
     */
    private static void storeMasterKey() throws Exception {
        AppHost.preferences().edit().putString("PREFERENCE_MASTER_KEY", CryptoUtil.encrypt(AppHost.PASSWORD)).commit();
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snackbar(Activity activity) {
        // Idling first lets the snackbar be added to the window; searching the decor view covers
        // the whole window and gives null when no snackbar was shown.
        AppHost.idle();
        TextView view = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void signUpThenLogInWithWrongAndRightPassword() throws Exception {
        ActivityController<IntroActivity> controller = launcher();
        IntroActivity intro = controller.get();
        Activity signup = AppHost.next(intro);
        assertTrue(signup instanceof SignupDialogActivity);

        // "ab" is refused as too short, and "abcd1235" as not matching; neither stores a key or
        // closes the dialog.
        signUp(signup, "ab", "ab");
        assertEquals(signup.getString(R.string.text_error_password_short01), text(signup, R.id.textMessage));
        signUp(signup, AppHost.PASSWORD, "abcd1235");
        assertEquals(signup.getString(R.string.text_error_password_dismatch), text(signup, R.id.textMessage));
        assertFalse(AppHost.preferences().contains("PREFERENCE_MASTER_KEY"));
        assertFalse(signup.isFinishing());

        signUp(signup, AppHost.PASSWORD, AppHost.PASSWORD);
        String stored = AppHost.preferences().getString("PREFERENCE_MASTER_KEY", "");
        // The stored key is not the plain password, but it decrypts back to it.
        assertNotEquals(AppHost.PASSWORD, stored);
        assertEquals(AppHost.PASSWORD, CryptoUtil.decrypt(stored));
        assertTrue(signup.isFinishing());

        // Pausing and resuming stands for returning from the closed dialog; on resume the screen
        // sees the key and hides the sign-up link.
        controller.pause().resume();
        assertEquals(View.GONE, intro.findViewById(R.id.textSignup).getVisibility());

        logIn(intro, "zzzz9999");
        assertEquals(intro.getString(R.string.text_msg_password_incorrect), text(intro, R.id.textMessage));
        // A wrong password starts nothing; the sign-up dialog was already taken off the queue by
        // AppHost.next.
        assertNull(shadowOf(intro).getNextStartedActivity());

        // Taken before the click, so a login time at least this large must have been written by
        // this login.
        long before = System.currentTimeMillis();
        logIn(intro, AppHost.PASSWORD);
        assertTrue(AppHost.preferences().getLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", 0L) >= before);
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithoutAStoredKeyClearsTheFieldAndOpensSignUp() {
        IntroActivity intro = launcher().get();
        // Taking the sign-up dialog opened at launch empties the queue, so the next started
        // activity is the one the login click starts.
        assertTrue(AppHost.next(intro) instanceof SignupDialogActivity);

        // With no stored key, the entered text is cleared and sign-up opens again instead of a
        // login.
        logIn(intro, AppHost.PASSWORD);
        assertEquals("", text(intro, R.id.editPwd));
        assertEquals(SignupDialogActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visibilityButtonShowsAndMasksThePassword() throws Exception {
        storeMasterKey();
        IntroActivity intro = launcher().get();
        EditText password = intro.findViewById(R.id.editPwd);
        password.setText(AppHost.PASSWORD);

        // Each click flips the field between plain text and masked text.
        intro.findViewById(R.id.btnVisibility).performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        intro.findViewById(R.id.btnVisibility).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void menuOpensProgramInfoAndTheShareChooser() throws Exception {
        storeMasterKey();
        IntroActivity intro = launcher().get();

        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(intro).clickMenuItem(R.id.action_programinfo));
        assertEquals(ProgramInfoDialogActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(intro).clickMenuItem(R.id.action_recommendation));
        Intent chooser = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(intro.getPackageName()));
    }

    @Test
    public void withoutASensorTheFabOnlyShowsAMessage() throws Exception {
        storeMasterKey();
        IntroActivity intro = launcher().get();
        assertNull(shadowOf(intro).getNextStartedActivity());

        // With no hardware, the FAB reports the error in a snackbar and opens no dialog.
        intro.findViewById(R.id.fab).performClick();
        assertEquals(intro.getString(R.string.toast_finger_error_msg), snackbar(intro));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void fingerAcceptedLogsIn() throws Exception {
        // With an accepting sensor, launch opens the fingerprint dialog; because Reprint answers
        // at once, the dialog has already logged in and started MainActivity by the time the test
        // takes it.
        Reprint.setSensor(true, true, true);
        storeMasterKey();
        IntroActivity intro = launcher().get();
        Activity dialog = AppHost.next(intro);
        assertTrue(dialog instanceof FingerPrintDialogActivity);

        assertTrue(AppHost.preferences().getLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", 0L) > 0L);
        assertEquals(MainActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fingerRefusedShowsAMessageAndTheFabReopensTheDialog() throws Exception {
        Reprint.setSensor(true, true, false);
        storeMasterKey();
        // A do-not-open date of Long.MAX_VALUE keeps launch from opening the fingerprint dialog by
        // itself, as the next assertion shows.
        AppHost.preferences().edit().putLong("PREFERENCE_DO_NOT_OPEN_DATE", Long.MAX_VALUE).commit();
        IntroActivity intro = launcher().get();
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The FAB resets that date to 0 and opens the dialog anyway.
        intro.findViewById(R.id.fab).performClick();
        assertEquals(0L, AppHost.preferences().getLong("PREFERENCE_DO_NOT_OPEN_DATE", -1L));
        Activity dialog = AppHost.next(intro);
        assertTrue(dialog instanceof FingerPrintDialogActivity);

        // A refused finger leaves the dialog open with the failure message and stores no login
        // time.
        assertEquals(dialog.getString(R.string.text_fingerprint_failed), text(dialog, R.id.textMessage));
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertFalse(dialog.isFinishing());
        assertFalse(AppHost.preferences().contains("PREFERENCE_MASTER_KEY_LOGIN_TIME"));
    }
}
