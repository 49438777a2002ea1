/*
 * Shared by the screen tests. app() prepares each test's application once, and query and launch
 * call it before they touch the app. Screens are started from intents through Robolectric
 * controllers, and the main looper is drained after each step, so tests can assert straight after
 * a click. startMainController chains these steps: it stores the master password, launches the
 * launcher screen, logs in, and builds the activity that login asks for.
 */
package com.tordaro.smartpassword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.DbManager;
import app.util.CryptoUtil;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Robolectric as the app's host: starts the manifest's providers as Android does at process
 * start, runs the background work of the screens at once (its result still reaches the main
 * looper, as on a device), and starts screens the way the app or the launcher starts them.
 */
public final class AppHost {
    /**
     * The master password that startMainController stores and then types on the login screen.
     */
    public static final String PASSWORD = "abcd1234";

    private AppHost() {
    }

    /**
     * The application app() prepared last; Robolectric gives each test a new one.
     */
    private static Application started;

    /** The app of this test, started once per test as a process starts once per install. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Later calls in the same test return at once, so the setup below runs only once per test.
        if (app == started) return app;
        started = app;
        // Replaces the io scheduler with the trampoline scheduler, so work subscribed on
        // Schedulers.io() runs synchronously on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // A new process has none of the singletons of an earlier test: the database manager,
            // and the snackbar queue (whose stale entry would hold back every later snackbar).
            new DbManager(app);
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
            // Reads the providers from the package info and registers each class under its
            // authority; a class missing from the classpath ends in ClassNotFoundException.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (Exception e) {
            // Any setup failure, reflective or not, fails the test at once rather than leaving the
            // app half prepared.
            throw new IllegalStateException(e);
        }
        return app;
    }

    public static SharedPreferences preferences() {
        // The default shared preferences of the current app; tests write the master key and the
        // date format here.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The texts a view shows: its TextViews, and for a list the rows its adapter makes. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.addAll(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Texts are gathered depth first, in child order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static Cursor query(String sql) {
        // Calls app() first so the database manager exists; the cursor is returned open to the
        // caller.
        return DbManager.getInstance(app()).fetchRawQuery("AppHost", sql, null);
    }

    /** Runs what is posted to the main looper (e.g. the results of background work). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher intent's activity, as tapping the app's icon does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, through create, start and resume. */
    public static <T extends Activity> T start(Intent intent) {
        return AppHost.<T>controller(intent).get();
    }

    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit; an
            // implicit one has a null component and throws a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            // Drains the work the screen posted while it started.
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(new Intent(app(), type));
    }

    /** Starts the activity that the given one asked for last, or null. */
    public static <T extends Activity> T next(Activity from) {
        // Taking the next started intent removes it, so each call returns the one after it, or
        // null once the queue is empty.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Opens the main screen's drawer entry at that position, as a tap on it does; returns the page's view. */
    public static View openPage(MainActivity main, int position) {
        // Calls the drawer's listener directly with the menu item at that position, without
        // opening the drawer.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().getItem(position));
        idle();
        // The page is the fragment that is now in frame_container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** The menu of the screen's action bar, whose items act only while enabled, as a tap on them does. */
    public static Menu menu(Activity activity) {
        idle();
        // The first Toolbar found depth first in the window; a screen without one ends in a
        // NullPointerException.
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Nothing in this subtree matches.
        return null;
    }

    /** Signs up with PASSWORD (as the sign-up screen stores it), then logs in through the launcher's screen. */
    public static MainActivity startMain() throws Exception {
        return startMainController().get();
    }

    public static ActivityController<MainActivity> startMainController() throws Exception {
        // The master key is stored in the form CryptoUtil.encrypt produces, and committed before
        // the launcher screen reads it.
        preferences().edit().putString("PREFERENCE_MASTER_KEY", CryptoUtil.encrypt(PASSWORD)).commit();
        Activity intro = launch();
        ((EditText) intro.findViewById(R.id.editPwd)).setText(PASSWORD);
        // Logging in with the matching password queues the intent for the next screen.
        intro.findViewById(R.id.btnLogin).performClick();
        // Built through a controller, so tests can later pause, stop and restart the main screen.
        return controller(shadowOf(intro).getNextStartedActivity());
    }
}
