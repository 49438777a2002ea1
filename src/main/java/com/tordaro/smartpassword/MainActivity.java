/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments inside one
 * frame_container, a toolbar with add and search actions, and a floating add button that is shown
 * only for the card list. On creation it secures the window, asks for runtime permissions, styles
 * six drawer count badges, loads the card list, posts the status-bar notification and creates the
 * storage folders. Each start refreshes the badges: an RxJava callable on an io thread posts six
 * delayed main-looper runnables, which query the database or the backup folder and pass their
 * counts to one Handler per badge. Each resume checks the master-key login window and may finish
 * into IntroActivity. Each pause may copy the database to a fixed backup file on an io thread. The
 * preferences field set in onCreate is read by onPause, onResume and the history runnable, so all
 * of them depend on onCreate having run first.
 */
package com.tordaro.smartpassword;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.tordaro.smartpassword.activity.IntroActivity;
import com.tordaro.smartpassword.activity.TemplatesDialogActivity;
import com.tordaro.smartpassword.util.FontFitTextView;

import app.backup.AppSettingsFragment;
import app.backup.BackupFragment;
import app.backup.CardListFragment;
import app.backup.FavoritesFragment;
import app.backup.HistoryFragment;
import app.backup.PasswordGenFragment;
import app.backup.PasswordStrengthFragment;
import app.backup.ProgramInfoFragment;
import app.backup.TemplatesFragment;
import app.backup.TrashBoxFragment;

import app.db.DbManager;

import app.util.AppConfig;
import app.util.Logger;
import app.util.NotificationHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * The activity registers itself as the drawer's item listener in onCreate, so every drawer tap
 * arrives in onNavigationItemSelected below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Application context, assigned in onCreate only after the first card list commit, so it is
     * null before that point.
     */
    public Context appContext;
    /**
     * Default shared preferences, assigned in onCreate; onPause, onResume and the history-count
     * runnable all read it, so none of them may run before onCreate sets it.
     */
    public SharedPreferences preferences;

    /**
     * Subscription for the badge count job; startBadgeTask replaces it on every onStart, and
     * onBadgeTaskFinished disposes it after its single result.
     */
    Disposable badgeTask;
    /**
     * Subscription for the automatic backup job; startBackupTask replaces it on each pause with
     * auto backup on, and onBackupTaskFinished disposes it.
     */
    Disposable backupTask;

    /**
     * Title layout inflated once in onCreate; setActionBarTitle changes its text and attaches it
     * to the action bar again on each call.
     */
    View                            actionBarCustomView;
    /**
     * Floating add button; onNavigationItemSelected and onBackPressed show or hide it depending on
     * whether the card list is the current screen.
     */
    FloatingActionButton            addButton;
    /**
     * The same drawer that onBackPressed and onNavigationItemSelected look up again by id;
     * replaceFragment uses this field instead.
     */
    DrawerLayout                    drawerLayout;

    /**
     * Filled from the same string array as navTitles; titles are read only through navTitles.
     */
    private String[]                drawerItems;

    /**
     * Drawer titles, indexed by the position passed to selectDrawerTitle.
     */
    String[]                        navTitles;
    /**
     * Back works in three steps: an open drawer is closed first; on the card list the framework's
     * default back runs; on any other screen the card list is put back instead of leaving the
     * activity.
     */
    @Override
    public void onBackPressed() {
        // Drawer menu item at position 0, checked again when back returns to the card list.
        MenuItem itemFristMenu = navigationView.getMenu().getItem(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment lastFragment = fragmentManager.findFragmentById(R.id.frame_container);
        // The tag is the one given to replace, so search results, tagged SearchResultFragment,
        // fall into the last branch, and back from a search shows a fresh card list with no query.
        String tag = lastFragment.getTag();
        Logger.logInfo("MainActivity", "SmartPassword", "onBackPressed() lastTag : " + tag);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (tag.equals("CardListFragment")) {
            Logger.logInfo("MainActivity", "SmartPassword", "onBackPressed() Here 1");
            // Only here does back reach the framework, so leaving the activity happens only from
            // the card list screen.
            super.onBackPressed();
        } else {
            Logger.logInfo("MainActivity", "SmartPassword", "onBackPressed() Here 2");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A new card list with no arguments is built, so any search filter from before is
            // dropped.
            Fragment fragment = new CardListFragment();
            // Replace whatever is in the frame_layout_container view with this fragment,
            transaction.replace(R.id.frame_container, fragment, "CardListFragment");
            transaction.commit();
            try {
                // The button belongs to the card list screen and is hidden for other drawer items,
                // so it has to be shown again when back returns here.
                addButton.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemFristMenu.setChecked(true);
        }
    }

    /**
     * The order of setup matters: the content view must exist before any findViewById, the badge
     * views must be found before styleBadges, and the first fragment must be committed before
     * onBackPressed can read its tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and keeps the window off non-secure displays; it is set
        // before setContentView so no frame is ever drawn without it.
        try {
            /* set up on FLAG_SECURE */
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar, which getSupportActionBar depends on in the
        // lines below and in setActionBarTitle.
        setSupportActionBar(toolbar);

        /* remove toolbar semi circle left button */
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        /* set fab */
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        // The ripple and the fill come from two different colour resources; the tint list holds a
        // single colour for every button state.
        addButton.setRippleColor(getResources().getColor(R.color.colorAddButton));
        addButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAddButtonBright)));
        // The button opens TemplatesDialogActivity, the same screen that the toolbar add action in
        // onCreateOptionsMenu opens.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TemplatesDialogActivity.class);
                startActivity(intent);
            }
        });

        /* get permissions */
        PermissionListener permissionListener = new PermissionListener() {
            // A grant needs no action here; the shared listener only reacts to denials.
            @Override
            public void onPermissionGranted() {
                /* user ok */
            }
            @Override
            public void onPermissionDenied(List list) {
                try {
                    String myToastMessage = MainActivity.this.getString(R.string.toast_permission_denied);
                    Toast.makeText(MainActivity.this, myToastMessage + "\n" + list.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /* API 33 post notification new permission */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API level 33
            // From API 33 notification and phone permissions are requested; below it, storage and
            // phone permissions are requested instead.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                // The dialog is shown only if at least one of the two permissions is still denied,
                // and it then asks for both together, with the settings hint as its denied
                // message.
                TedPermission.create()
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(MainActivity.this.getString(R.string.toast_permission_settings))
                        .setPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE)
                        .check();
            }
        } else {
            // Below API 33 both storage permissions are checked along with the phone permission,
            // and one denied permission is enough to request all three again.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                TedPermission.create()
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage(MainActivity.this.getString(R.string.toast_permission_settings))
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)
                        .check();
            }
        }

        /* set custom action bar */
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The built-in title is turned off because the title is drawn by the custom view that
        // setActionBarTitle attaches.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        inflater = LayoutInflater.from(this);
        // Inflated with no parent; it is attached to the action bar only in setActionBarTitle.
        actionBarCustomView = inflater.inflate(R.layout.actionbar_custom_title, null);

        /* drawer and toggle */
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer as one of its listeners,
        // and syncState sets the icon to match the drawer's current open state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        /* nav view */
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        try {
            /* setItemIconTintList(null)를 설정하고 icon 색을 변경하면 white 대신 색이 출력된다. */
            navigationView.setItemIconTintList(null);

            // Each listed drawer icon gets its own fixed opaque ARGB colour, blended with SRC_ATOP
            // so the colour fills only the icon's own pixels; if a menu id were missing, findItem
            // would give null and the exception would skip every tint after it.
            navigationView.getMenu().findItem(R.id.left_main_menu_01).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF00008A, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_02).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF009688, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_03).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFFFFC107, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_04).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFFE91E63, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_07).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF1E88E5, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_09).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF9C27B0, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_08).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF03A9F4, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_10).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF0E5187, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_05).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFF3F51B5, BlendModeCompat.SRC_ATOP));
            navigationView.getMenu().findItem(R.id.left_main_menu_06).getIcon().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(0xFFFF9800, BlendModeCompat.SRC_ATOP));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header is inflated here, so the info and settings icons must be found through this
        // returned view and not through the activity.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        /* find menu items */
        MenuItem miCards        = navigationView.getMenu().findItem(R.id.left_main_menu_01);
        MenuItem miTemplates    = navigationView.getMenu().findItem(R.id.left_main_menu_02);
        MenuItem miFavorites    = navigationView.getMenu().findItem(R.id.left_main_menu_03);
        MenuItem miHistory      = navigationView.getMenu().findItem(R.id.left_main_menu_04);
        MenuItem miBackup       = navigationView.getMenu().findItem(R.id.left_main_menu_07);
        MenuItem miTrash        = navigationView.getMenu().findItem(R.id.left_main_menu_09);

        /* set TextViews */
        cardBadge       = (TextView) MenuItemCompat.getActionView(miCards);
        // Each badge is the action view of its drawer item, so each of these items must declare a
        // TextView action view; styleBadges catches only Resources.NotFoundException and cannot
        // recover from a null view.
        templateBadge   = (TextView) MenuItemCompat.getActionView(miTemplates);
        favoriteBadge   = (TextView) MenuItemCompat.getActionView(miFavorites);
        historyBadge    = (TextView) MenuItemCompat.getActionView(miHistory);
        backupBadge     = (TextView) MenuItemCompat.getActionView(miBackup);
        trashBadge      = (TextView) MenuItemCompat.getActionView(miTrash);
        /* set badges */
        styleBadges();

        // The header info icon opens ProgramInfoFragment through replaceFragment, which closes the
        // drawer but leaves the add button as it was.
        infoImage = headerView.findViewById(R.id.imageInfo);
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgramInfoFragment fragment = new ProgramInfoFragment();
                replaceFragment(fragment, "ProgramInfoFragment");
            }
        });
        // The header settings icon opens AppSettingsFragment the same way, with the tag
        // AppSettingsFragment, the same one the drawer item uses.
        settingImage = headerView.findViewById(R.id.imageSetting);
        settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettingsFragment fragment = new AppSettingsFragment();
                replaceFragment(fragment, "AppSettingsFragment");
            }
        });

        // The position passed to selectDrawerTitle must be a valid index into this array.
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        drawerItems = getResources().getStringArray(R.array.nav_drawer_items);

        Intent intent = getIntent();
        try {
            // The INTENT_KIND extra is only written to the log; the screen always opens on the
            // card list, whatever the extra holds.
            Logger.logInfo("MainActivity", "SmartPassword", "INTENT onCreate() targetFragment : " + intent.getStringExtra("INTENT_KIND"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        /* set default fragment the card list. */
        Fragment fragment = new CardListFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment, "CardListFragment");
        fragmentTransaction.commit();
        // executePendingTransactions runs the commit right away, so the card list exists before
        // onCreate returns and before the first onBackPressed reads its tag.
        getSupportFragmentManager().executePendingTransactions();

        /* define vars */
        appContext = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The setting is stored as a string and read as "0" when it is absent; it must hold a
        // decimal integer, because parseInt throws on anything else and this line is outside any
        // try.
        int saveStateQuickButton = Integer.parseInt(preferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
        // The notification is sent on every onCreate, with the integer setting passed on as its
        // mode.
        NotificationHelper.sendNotification(appContext, saveStateQuickButton);

        try {
            String state = Environment.getExternalStorageState();
            // Folders are made only while external storage is mounted; any exception skips the
            // folders that remain.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The data folder is made only below Android 10 (API 29), while the tmp, image and
                // backup folders are made on every version.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File dir = new File(AppConfig.getDataDir(getApplicationContext()));
                    if (!dir.exists()) dir.mkdirs();
                }
                File dir = new File(AppConfig.getTmpDir(getApplicationContext()));
                if (!dir.exists()) dir.mkdirs();
                dir = new File(AppConfig.getImgDir(getApplicationContext()));
                if (!dir.exists()) dir.mkdirs();
                dir = new File(AppConfig.getBackupDir(getApplicationContext()));
                if (!dir.exists()) dir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the add and search items directly, so their taps never depend on
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem addItem = menu.findItem(R.id.action_add);
        addItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(MainActivity.this, TemplatesDialogActivity.class);
                startActivity(intent);
                // Returning false does not mark the click as handled, so the normal menu dispatch
                // still runs after the activity has been launched.
                return false;
            }
        });

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Both callbacks return true, which lets the search field open and close.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The submitted text is kept in searchQuery and passed to a new card list as the
                // query argument, so the card list does the filtering.
                searchQuery = s;
                Toast.makeText(MainActivity.this, "You searched " + searchQuery, Toast.LENGTH_SHORT).show();
                Fragment fragment = new CardListFragment();
                Bundle args = new Bundle();
                args.putString("query", searchQuery);
                fragment.setArguments(args);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The tag SearchResultFragment, not CardListFragment, makes onBackPressed treat
                // the search result as a screen other than home.
                fragmentTransaction.replace(R.id.frame_container, fragment, "SearchResultFragment");
                fragmentTransaction.commit();
                // Runs the replacement at once, so the results are on screen before this callback
                // returns.
                getSupportFragmentManager().executePendingTransactions();
                // Returning false leaves the SearchView's own submit handling in place after the
                // fragment swap.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does nothing; results change only on submit.
                return false;
            }
        });
        return true;
    }

    /**
     * Only logs; no subscription or handler is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo("MainActivity", "SmartPassword", " onDestroy()");
    }

    /**
     * Maps each drawer id to a new fragment and a tag; the add button is shown only for the card
     * list and hidden for every other known item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        Fragment fragment = null;
        if (id == R.id.left_main_menu_01) {
            fragment = new CardListFragment();
            currentFragmentTag = "CardListFragment";
            addButton.show();
        } else
        if (id == R.id.left_main_menu_02) {
            fragment = new TemplatesFragment();
            currentFragmentTag = "TemplatesFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_03) {
            fragment = new FavoritesFragment();
            currentFragmentTag = "FavoritesFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_04) {
            fragment = new HistoryFragment();
            currentFragmentTag = "HistoryFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_05) {
            fragment = new ProgramInfoFragment();
            currentFragmentTag = "ProgramInfoFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_06) {
            fragment = new AppSettingsFragment();
            currentFragmentTag = "AppSettingsFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_07) {
            fragment = new BackupFragment();
            currentFragmentTag = "BackupFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_08) {
            fragment = new PasswordGenFragment();
            currentFragmentTag = "PasswordGenFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_09) {
            fragment = new TrashBoxFragment();
            currentFragmentTag = "TrashBoxFragment";
            addButton.hide();
        } else
        if (id == R.id.left_main_menu_10) {
            fragment = new PasswordStrengthFragment();
            // The strength screen is tagged PasswordDiagnosisFragment and not by its class name,
            // so any lookup by tag must use this string.
            currentFragmentTag = "PasswordDiagnosisFragment";
            addButton.hide();
        } else  {
            // An id not in the list leaves the fragment on screen as it is, but still resets
            // currentFragmentTag, closes the drawer and checks the item.
            currentFragmentTag = "CardListFragment";
        }

        // Insert the fragment by replacing any existing fragment
        if (fragment != null) {
            // No back-stack entry is added here, so back is handled only by onBackPressed's own
            // return to the card list.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the frame_layout_container view with this fragment,
            transaction.replace(R.id.frame_container, fragment, currentFragmentTag);
            transaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Checking the tapped item keeps the drawer highlight in step with the fragment just
        // shown.
        item.setChecked(true);
        return true;
    }

    /**
     * Goes straight to the framework; the add and search items have their own listeners from
     * onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Auto backup is on unless the preference has been set to false; the copy is only started
     * before super.onPause and runs on an io thread, so it may still be running after the pause
     * ends.
     */
    @Override
    public void onPause() {
        Logger.logInfo("MainActivity", "SmartPassword", "onPause()");
        try {
            /*
             * automatic backup
             */
            boolean preferenceAutoBackup = preferences.getBoolean("PREFERENCE_AUTO_BACKUP", true);
            if (preferenceAutoBackup) {
                Logger.logInfo("MainActivity", "SmartPassword", "onPause() - preferenceAutoBackup : " + preferenceAutoBackup);
                startBackupTask("BACKUP", "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Only logs; onStart, which runs after it, is where the badges refresh.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        Logger.logInfo("MainActivity", "SmartPassword", " onRestart()");
    }

    /**
     * Each resume checks whether the master-key login has timed out, and then whether the app has
     * just come back to the foreground; either check can start another activity.
     */
    @Override
    public void onResume() {
        Logger.logInfo("MainActivity", "SmartPassword", "onResume()");
        super.onResume();

        try {
            /* 1. 마스터 비번 인증 시간이 끝났는지 여부를 검사한다. */
            long preferenceMasterKeyUpdatedTime = preferences.getLong("PREFERENCE_MASTER_KEY_LOGIN_TIME", 0);
            // The period is in minutes and is stored as a string, "60" by default; a value that is
            // not numeric throws, and the catch below skips the whole check.
            long preferenceMasterKeyAuthPeriod = Long.parseLong(preferences.getString("PREFERENCE_MASTER_KEY_AUTH_PERIOD", "60"));
            // Minutes become milliseconds: with the default 60, intervalTime = 60 × 60 × 1000 =
            // 3,600,000.
            long intervalTime = 60 * preferenceMasterKeyAuthPeriod * 1000;
            // With login time T the session is valid up to T + 3,600,000 ms; if no login time was
            // ever saved, T is 0, compareDate falls one hour after the epoch, and every current
            // time is later, so the intro always runs.
            long compareDate = preferenceMasterKeyUpdatedTime + intervalTime;
            long nowDate = System.currentTimeMillis();

            Logger.logInfo("MainActivity", "SmartPassword", "Login auth - preferenceMasterKeyUpdatedTime:" + preferenceMasterKeyUpdatedTime);
            Logger.logInfo("MainActivity", "SmartPassword", "Login auth - preferenceMasterKeyAuthPeriod:" + preferenceMasterKeyAuthPeriod);
            Logger.logInfo("MainActivity", "SmartPassword", "Login auth - intervalTime:" + intervalTime);
            Logger.logInfo("MainActivity", "SmartPassword", "Login auth - compareDate:" + compareDate);
            Logger.logInfo("MainActivity", "SmartPassword", "Login auth - nowDate:" + nowDate);

            /* 2. nowDate가 compareDate 더 크면 인증시간이 지난 것이니 다시 인증절차를 밟는다.
             * 1) 현재 MainActivity를 종료한다.
             * 2) IntroActivity()를 호출한다. */
            if (nowDate > compareDate) {
                Logger.logInfo("MainActivity", "SmartPassword", "Login auth - nowDate > compareDate");
                // finish only marks the activity to close after this callback returns, so the
                // intro launch on the next line still works.
                this.finish();
                startActivity(new Intent(MainActivity.this, IntroActivity.class));
            } else {
                Logger.logInfo("MainActivity", "SmartPassword", "Login auth - nowDate <= compareDate");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyApplication myApplication = new MyApplication();
        Logger.logInfo("MainActivity", "SmartPassword", "DEVLOG myApplication.get(this).getAppStatus():" + myApplication.get(this).getAppStatus());
        // When the app reports RETURNED_TO_FOREGROUND, it restarts from its launcher activity in a
        // new cleared task and this activity finishes.
        if (myApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND) {
            Logger.logInfo("MainActivity", "SmartPassword", "DEVLOG - 백그라운드에서 포그라운드로 돌아옴.");
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // NEW_TASK together with CLEAR_TASK clears the existing task before the launcher
            // activity starts, so no earlier screen remains behind it.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            this.finish();
        }
    }

    /**
     * Badge counts refresh on every start, so returning from another activity, such as the
     * templates dialog, shows updated numbers.
     */
    @Override
    public void onStart() {
        Logger.logInfo("MainActivity", "SmartPassword", "onStart()");
        super.onStart();
        startBadgeTask("BADGE_COUNT", "", "");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo("MainActivity", "SmartPassword", " onStop()");
    }

    /**
     * Swaps the content fragment under the given tag without a back-stack entry and without
     * touching the add button; the drawer is closed only if it is open.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, tag).commit();
            try {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sets the text and then hands the same view to the action bar again, so no custom
     * title appears before the first call.
     */
    public void setActionBarTitle(String title) {
        Logger.logInfo("MainActivity", "SmartPassword", "setActionBarTitle() title : " + title);
        FontFitTextView textview = actionBarCustomView.findViewById(R.id.acionbar_title);
        textview.setText(title);
        getSupportActionBar().setCustomView(actionBarCustomView);
    }

    /**
     * The position indexes nav_drawer_items; a value outside 0 to length − 1 throws
     * ArrayIndexOutOfBoundsException before currentIndex changes.
     */
    public void selectDrawerTitle(int position) {
        setActionBarTitle(navTitles[position]);
        currentIndex = position;
    }

    /**
     * num is a position in the drawer menu, not an item id; a position out of range is caught and
     * only its stack trace is printed.
     */
    public void setNavigationItemChecked(int num) {
        Logger.logInfo("MainActivity", "SmartPassword", "setNavigationView() num : " + num);
        try {
            navigationView.getMenu().getItem(num).setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Counts the drawer badges in the background. */
    public void startBadgeTask(String newTask, String srcTable, String dstTable) {
        // fromCallable runs runBadgeTask on an io thread and delivers its result to
        // onBadgeTaskFinished on the main thread; the io thread only posts runnables, while the
        // queries and the badge text updates run later on the main looper.
        try {
            Logger.logInfo("MainActivity", "SmartPassword", "BackgroundTask() onPreExecute");
            badgeTask = Observable.fromCallable(() -> runBadgeTask(newTask))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBadgeTaskFinished );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Copies the database to the backup folder in the background. */
    private void startBackupTask(String newTask, String srcTable, String dstTable) {
        // Same pipeline as the badge task, but here the io thread does the file copy itself,
        // writing backupSucceeded and backupTaskError from that thread.
        try {
            Logger.logInfo("MainActivity", "SmartPassword", "BackgroundTask() onPreExecute");
            backupTask = Observable.fromCallable(() -> runBackupTask(newTask))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBackupTaskFinished );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the task name BADGE_COUNT does any work; the false it returns carries no meaning, and
     * any exception message is kept in badgeTaskError.
     */
    private Boolean runBadgeTask(String newTask) {
        Logger.logInfo("MainActivity", "SmartPassword", "BackgroundTask() doInBackground");
        try {
            if (newTask.equals("BADGE_COUNT")) {
                updateCountBadges();
            }
        } catch (IllegalArgumentException e) {
            badgeTaskError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            badgeTaskError = e.getMessage();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The copy result goes into backupSucceeded and not into the return value, which is always
     * false.
     */
    private Boolean runBackupTask(String newTask) {
        Logger.logInfo("MainActivity", "SmartPassword", "BackgroundTask() doInBackground");
        try {
            if (newTask.equals("BACKUP")) {
                backupSucceeded = exportDatabase();
            }
        } catch (IllegalArgumentException e) {
            backupTaskError = e.getMessage();
            e.printStackTrace();
        } catch (Exception e) {
            backupTaskError = e.getMessage();
            e.printStackTrace();
        }
        return false;
    }

    /**
     * fromCallable emits once and then completes, so disposing in the single result callback ends
     * the subscription.
     */
    private void onBadgeTaskFinished(Boolean successful) {
        badgeTask.dispose();
    }

    /**
     * Releases the backup subscription once the copy attempt has reported back.
     */
    private void onBackupTaskFinished(Boolean successful) {
        backupTask.dispose();
    }

    /**
     * Copies the live database file to AUTO_BACKUP_SmartPassword.db in the backup folder and
     * returns true only when the copy finishes; every run overwrites that same file, so only one
     * automatic backup exists.
     */
    private boolean exportDatabase(){
        Logger.logInfo("MainActivity", "SmartPassword", "exportDB()" );
        boolean result = false;
        try {
            File sd = new File(AppConfig.getBackupDir(getApplicationContext()));
            File data       = Environment.getDataDirectory();

            Logger.logInfo("MainActivity", "SmartPassword", "exportDB() - data.toString() : " + data.toString() );
            Logger.logInfo("MainActivity", "SmartPassword", "exportDB() - now : " + DateTime.now().toString("yyyyMMdd_HHmmss") );

            // When the backup folder cannot be written, for example because it is absent, nothing
            // is copied and false is returned.
            if (sd.canWrite()) {
                String currentDBPath  = AppConfig.getDatabasePath(getApplicationContext()).toString();
                String backupDBPath   = "AUTO_BACKUP_SmartPassword.db";
                Logger.logInfo("MainActivity", "SmartPassword", "exportDB() - currentDBPath : " + currentDBPath);
                Logger.logInfo("MainActivity", "SmartPassword", "exportDB() - backupDBPath : " + backupDBPath);

                // The path from AppConfig is resolved as a child of the system data directory.
                File currentDB  = new File(data, currentDBPath);
                File backupDB   = new File(sd, backupDBPath);

                // Try-with-resources closes both channels even when the transfer throws; the
                // exception then reaches the outer catch, and result stays false.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    // Copies src.size() bytes into the destination starting at position 0, and
                    // FileOutputStream has already cut any older backup to zero length.
                    dst.transferFrom(src, 0, src.size());
                }
                result = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives the names of the entries in the backup folder, and null when the folder is empty
     * instead of a zero-length array.
     */
    public String[] listBackupFiles(){
        String[] fileNames = null;
        String dststr = AppConfig.getBackupDir(getApplicationContext());
        File targetDir = new File(dststr);
        fileNames = targetDir.list();
        // A caller that reads length must handle the null; updateCountBadges catches the
        // NullPointerException and shows 0.
        if (fileNames.length > 0) {
            return fileNames;
        } else {
            return null;
        }
    }

    /**
     * Gives all six drawer badges the same size, font and background, each with its own text
     * colour, before any count arrives.
     */
    private void styleBadges() {
        try {
            final Resources res             = getResources();
            final DisplayMetrics metrics    = res.getDisplayMetrics();
            // The badge is 38 dp converted to pixels: at density 2.0 that is round(76.0) = 76 px,
            // used for both width and height.
            final int size                  = Math.round(38 * metrics.density);
            final int sizeMargin            = Math.round(10 * metrics.density);
            final int sizePadding           = Math.round(5 * metrics.density);
            final int sizePaddingText       = Math.round(0 * metrics.density);

            // One LayoutParams object is shared by all six badges, so a change to it affects every
            // badge.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // topMargin is in raw pixels, so unlike the size it does not scale with screen
            // density.
            params.topMargin = 12;
            params.gravity = Gravity.CENTER_VERTICAL;

            /* cardBadge */
            cardBadge.setLayoutParams(params);
            cardBadge.setGravity(Gravity.CENTER);
            cardBadge.setTypeface(null, Typeface.BOLD);
            cardBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorCards));
            cardBadge.setText("");
            cardBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            cardBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            /* templateBadge */
            templateBadge.setLayoutParams(params);
            templateBadge.setGravity(Gravity.CENTER);
            templateBadge.setTypeface(null, Typeface.BOLD);
            templateBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorTemplates));
            templateBadge.setText("");
            templateBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            templateBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            /* favoriteBadge */
            favoriteBadge.setLayoutParams(params);
            favoriteBadge.setGravity(Gravity.CENTER);
            favoriteBadge.setTypeface(null, Typeface.BOLD);
            favoriteBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorFavorites));
            favoriteBadge.setText("");
            favoriteBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            favoriteBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            /* historyBadge */
            historyBadge.setLayoutParams(params);
            historyBadge.setGravity(Gravity.CENTER);
            historyBadge.setTypeface(null, Typeface.BOLD);
            historyBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorHistory));
            // The history badge alone starts as a single space, where the others start empty,
            // until its handler sets the count.
            historyBadge.setText(" ");
            historyBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            historyBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            /* backupBadge */
            backupBadge.setLayoutParams(params);
            backupBadge.setGravity(Gravity.CENTER);
            backupBadge.setTypeface(null, Typeface.BOLD);
            backupBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorBackup));
            backupBadge.setText("");
            backupBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            backupBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            /* trashBadge */
            trashBadge.setLayoutParams(params);
            trashBadge.setGravity(Gravity.CENTER);
            trashBadge.setTypeface(null, Typeface.BOLD);
            trashBadge.setTextColor(getResources().getColor(R.color.colorBadgeColorTrash));
            trashBadge.setText("");
            trashBadge.setBackgroundResource(R.drawable.textview_bg_badge);
            trashBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts six runnables to the main looper, each 100 ms later, which run in the order they were
     * posted; each one counts one thing and sends the count as a string under COUNT to the Handler
     * of its badge.
     */
    public void updateCountBadges() {
        Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer()");

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null cursor or an empty result leaves qty at 0; count(*) returns a single
                    // row, so column 0 of that row is the count.
                    int qty = 0;
                    // Counts card rows with CL_USE 'Y'; the trash runnable counts the 'N' rows of
                    // the same table.
                    String sql = " select count(*) "
                            + " from TB_CARD_LIST a "
                            + " where a.CL_USE = 'Y' ";
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer() updateCountDrawer sql :" + sql);
                    Cursor cursor = DbManager.getInstance(MainActivity.this).fetchRawQuery("MainActivity", sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            qty = cursor.getInt(0);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // obtainMessage takes a pooled Message already bound to cardCountHandler, and
                    // sendMessage queues it behind this runnable on the same main looper.
                    final Message message = cardCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    cardCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int qty = 0;
                    // Counts template rows with CT_USE 'Y'.
                    String sql = " select count(*) "
                            + " from TB_TEMPLATE_LIST a "
                            + " where a.CT_USE = 'Y' ";
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer() updateCountDrawer sql :" + sql);
                    Cursor cursor = DbManager.getInstance(MainActivity.this).fetchRawQuery("MainActivity", sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            qty = cursor.getInt(0);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    final Message message = templateCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    templateCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int qty = 0;
                    // Counts only cards that are both in use and flagged as favourites, so this
                    // number is never larger than the card badge's.
                    String sql = " select count(*) "
                            + " from TB_CARD_LIST a "
                            + " where a.CL_USE = 'Y' and a.CL_FAVORITE = 'Y'";
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer sql :" + sql);
                    Cursor cursor = DbManager.getInstance(MainActivity.this).fetchRawQuery("MainActivity", sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            qty = cursor.getInt(0);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    final Message message = favoriteCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    favoriteCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The retention period is in days, with "7" as the default; if it is not
                    // numeric, the NumberFormatException is caught, nothing is deleted, and
                    // counting still goes on.
                    long preferenceRawDataSavePeriod = Long.parseLong(preferences.getString("PREFERENCE_RAW_DATA_SAVE_PERIOD", "7"));
                    // The cutoff is in epoch seconds: 7 days is 7 × 60 × 60 × 24 = 604,800 s, so
                    // at a current time of 1,000,000 s the cutoff is 395,200, and CG_REGDATE must
                    // also be stored in seconds for this to mean days.
                    long timeStamp = (System.currentTimeMillis() / 1000) - (preferenceRawDataSavePeriod * 60 * 60 * 24);
                    String sql = "delete from TB_CARD_LOGS where CG_REGDATE < " + timeStamp + " ";
                    // The purge runs before the count, so the history badge shows only the logs
                    // that were kept.
                    DbManager.getInstance(MainActivity.this).runRawQuery("MainActivity", sql);
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer delteItemFromTable23 :" + sql);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    int qty = 0;
                    // Counts every remaining log row with no filter.
                    String sql = " select count(*) "
                            + " from TB_CARD_LOGS a ";
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer sql :" + sql);
                    Cursor cursor = DbManager.getInstance(MainActivity.this).fetchRawQuery("MainActivity", sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            qty = cursor.getInt(0);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    final Message message = historyCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    historyCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int qty = 0;
                    // Counts card rows with CL_USE 'N', the ones shown by the trash screen.
                    String sql = " select count(*) "
                            + " from TB_CARD_LIST a "
                            + " where a.CL_USE = 'N'";
                    Logger.logInfo("MainActivity", "SmartPassword", "updateCountDrawer sql :" + sql);
                    Cursor cursor = DbManager.getInstance(MainActivity.this).fetchRawQuery("MainActivity", sql, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            qty = cursor.getInt(0);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    final Message message = trashCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    trashCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int qty = 0;
                try {
                    // A folder with three backups gives 3; an empty folder makes listBackupFiles
                    // return null, and the NullPointerException it throws here leaves qty at 0.
                    qty = listBackupFiles().length;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        qty = 0;
                    } catch (Resources.NotFoundException e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                try {
                    final Message message = backupCountHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("COUNT", "" + qty);
                    message.setData(bundle);
                    backupCountHandler.sendMessage(message);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    ImageView                       infoImage;
    ImageView                       settingImage;
    LayoutInflater                  inflater;
    NavigationView                  navigationView;
    String                          searchQuery;

    int                             currentIndex = 0;
    private String                  currentFragmentTag;

    TextView                        cardBadge;
    TextView                        templateBadge;
    TextView                        favoriteBadge;
    TextView                        historyBadge;
    TextView                        backupBadge;
    TextView                        trashBadge;

    /**
     * Bound to the main looper when it is created, so setText runs on the UI thread; the COUNT
     * string is always built with "" + qty, so the length test passes for every message sent here.
     */
    Handler cardCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* cardBadge */
                cardBadge.setText(cnt);
            }
        }
    };

    /**
     * Receives the template count and shows it on the templates badge, following the same rule as
     * the card handler.
     */
    Handler templateCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* templateBadge */
                templateBadge.setText(cnt);
            }
        }
    };

    /**
     * Receives the favourite count; it is sent from the third runnable, so it arrives after the
     * card and template counts.
     */
    Handler favoriteCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* favoriteBadge */
                favoriteBadge.setText(cnt);
            }
        }
    };

    /**
     * Receives the log count after the purge in the fourth runnable has run.
     */
    Handler historyCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* historyBadge */
                historyBadge.setText(cnt);
            }
        }
    };

    /**
     * Receives the count of cards with CL_USE 'N' and shows it on the trash badge.
     */
    Handler trashCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* trashBadge */
                trashBadge.setText(cnt);
            }
        }
    };

    /**
     * Receives the number of backup folder entries, 0 when the folder is empty.
     */
    Handler backupCountHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getString("COUNT").length() > 0) {
                String cnt = data.getString("COUNT");
                /* backupBadge */
                backupBadge.setText(cnt);
            }
        }
    };

    /**
     * Last exception message from the badge job; nothing in this class resets it to null.
     */
    String badgeTaskError = null;
    /**
     * Last exception message from the backup job, written on the io thread.
     */
    String backupTaskError = null;
    /**
     * Result of the latest exportDatabase call; it keeps its old value when the task name is not
     * BACKUP.
     */
    boolean backupSucceeded = false;

    /* 뒤로가기 종료 플래그 */
    private boolean                 backPressed = false;
    /* 뒤로가기 종료 시간 */
    private long                    lastBackPressTime = 0;

    /* 뒤로가기 종료 플래그를 변경하기 위한 핸들러 */
    private Handler backPressResetHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so backPressed is changed only on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            // Only a message whose what is 1 clears the flag; any other code is ignored.
            if (msg.what == 1) {
                backPressed = false;
            }
        }
    };
}
