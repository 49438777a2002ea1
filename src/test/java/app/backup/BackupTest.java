/*
 * Drives MainActivity's backup page end to end under Robolectric: back up, restore, export to a
 * picked document, import from one, delete, auto backup on pause, and the guide. device() runs
 * before each test. It prepares storage, the database path, a fake document provider and a fake
 * picker, then starts MainActivity and inserts two cards. Tests act through the real views, menus
 * and dialogs, then check files in the backup folder or rows in the card table. The helpers ok(),
 * menu() and pick() end with AppHost.idle() before returning to the test.
 */
package app.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tordaro.smartpassword.AppHost;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.BackupGuideDialogActivity;
import com.tordaro.smartpassword.activity.GetFileActivity;
import com.tordaro.smartpassword.activity.PutFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import app.db.DbManager;
import app.util.AppConfig;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * File name of the app database; the tests find its path through getDatabasePath.
     */
    private static final String DB = "SmartPassword.db";
    /**
     * Static so the provider, which Robolectric constructs itself, can reach the folder. device()
     * points it at a new temp folder before each test.
     */
    private static File documents;

    /** A document provider as a picker answers: the path names a file under documents. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        /** Host limit: closing a descriptor needs java.io opened to Robolectric; the stream's close already closes the file. */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file of that name in documents with the mode the caller asked for, so the
            // app's reads and writes land on the real temp file the test later reads.
            return new ParcelFileDescriptor(ParcelFileDescriptor.open(new File(documents, uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode))) {
                @Override public void close() {
                }
            };
        }
        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity main;
    private File backupDir;

    /** Lays the host out as a device: storage mounted, the database where getDataDirectory() finds it. */
    @Before
    public void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask work runs at once on the calling thread instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two getParentFile() steps from the database file give the app's own folder, above
        // databases/. The link under ANDROID_DATA makes a path built from the data directory and
        // the package name reach that same folder.
        File appData = AppHost.app().getDatabasePath(DB).getParentFile().getParentFile();
        File link = new File(System.getenv("ANDROID_DATA"), "data/com.tordaro.smartpassword");
        link.getParentFile().mkdirs();
        // A link left by the previous test would make createSymbolicLink throw, so it is removed
        // first.
        Files.deleteIfExists(link.toPath());
        Files.createSymbolicLink(link.toPath(), appData.toPath());
        // A fresh temp folder per test keeps documents written by one test out of another.
        documents = Files.createTempDirectory("documents").toFile();
        // Registers the provider under the authority that document() puts into its uris.
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        // The picker exists only in the package manager. Giving it filters for open-document and
        // create-document intents lets those requests resolve to an activity, and pick() then
        // answers them by hand.
        ComponentName picker = new ComponentName("picker", "picker.Picker");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(picker);
        for (String action : new String[]{Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_CREATE_DOCUMENT}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_OPENABLE);
            filter.addDataType("*/*");
            shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(picker, filter);
        }
        main = AppHost.startMain();
        // Two cards give the restore test one to delete and then win back.
        addCard("Mail");
        addCard("Bank");
        // The folder comes from the app's own config, so the tests look where the app writes.
        backupDir = new File(AppConfig.getBackupDir(main));
    }

    private static void addCard(String title) {
        ContentValues card = new ContentValues();
        // Only the code and title are set; the table supplies every other column.
        card.put("CT_CODE", "101");
        card.put("CL_TITLE", title);
        DbManager.getInstance(AppHost.app()).insertRow("BackupTest", "TB_CARD_LIST", card);
    }

    private static int cards() {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = DbManager.getInstance(AppHost.app()).fetchRawQuery("BackupTest", "select CL_TITLE from TB_CARD_LIST", null)) {
            return c.getCount();
        }
    }

    private BackupFragment openBackup() {
        // Page 4 is the backup page; the cast fails at once if another fragment fills the frame.
        AppHost.openPage(main, 4);
        return (BackupFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private static void ok() {
        // Confirms the newest AlertDialog, so call it right after the action that opens the
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    /** Taps an item of the options menu in the screen's toolbar. */
    private void menu(int id) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        AppHost.idle();
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // menu.
        menu.performIdentifierAction(id, 0);
        AppHost.idle();
    }

    private static View row(BackupFragment page, int position) {
        ListView list = page.getListView();
        // Asks the adapter for a newly built view of that position rather than the one on screen,
        // so it works before the list has laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static Uri document(String name, byte[] bytes) throws Exception {
        // Writes the bytes into documents and returns the provider uri naming that file; an empty
        // array makes a blank target to export into.
        Files.write(new File(documents, name).toPath(), bytes);
        return Uri.parse("content://test.documents/" + name);
    }

    private static void pick(Activity screen, Uri uri) {
        // Takes the request the screen made for a result and answers it with RESULT_OK and the
        // uri, as a picker would. The request is taken off the queue, so each pick uses up one
        // request.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        AppHost.idle();
    }

    @Test
    public void backUpChangeRestoreBringsTheOldDataBack() throws Exception {
        BackupFragment page = openBackup();
        // Back up all, then confirm the dialog.
        page.getView().findViewById(R.id.ButtonBackupAll).performClick();
        ok();

        String[] files = backupDir.list();
        assertEquals(1, files.length);
        // The name carries eight date digits and six time digits, for example
        // SmartPassword_20260101_000000.db.
        assertTrue(files[0], files[0].matches("SmartPassword_\\d{8}_\\d{6}\\.db"));
        File backup = new File(backupDir, files[0]);
        // The backup must be a byte-for-byte copy of the live database file.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath(DB).toPath()), Files.readAllBytes(backup.toPath()));
        View shown = row(page, 0);
        assertEquals(files[0], ((TextView) shown.findViewById(R.id.textTitle)).getText().toString());
        // text13 and text14 are only checked for being filled, not for their exact values.
        assertFalse(((TextView) shown.findViewById(R.id.text13)).getText().toString().isEmpty());
        assertFalse(((TextView) shown.findViewById(R.id.text14)).getText().toString().isEmpty());

        // Deleting Bank leaves one card, so a count of two afterwards can only come from the
        // restore.
        DbManager.getInstance(main).runSql("BackupTest", "delete from TB_CARD_LIST where CL_TITLE = 'Bank'");
        assertEquals(1, cards());

        ListView list = page.getListView();
        // Tapping the row opens a list dialog; item 0 restores, and ok() accepts the confirmation
        // that follows.
        list.performItemClick(shown, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ok();
        assertEquals(2, cards());
    }

    /** With the backup on its own thread, as on a device, a failed one leaves the next its own outcome. */
    @Test
    public void aBackupAfterAFailedOneShowsItsOwnOutcome() throws Exception {
        BackupFragment page = openBackup();
        // From here on, io() work runs on a new thread per task, so the outcome has to be polled
        // for rather than expected at once.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.newThread());
        // Moving the database aside makes the first backup fail; moving it back lets the second
        // succeed, and the latest toast must be the success text.
        File db = main.getDatabasePath(DB), away = new File(db.getPath() + ".away");
        assertTrue(db.renameTo(away));
        backUpAndWait(page);
        assertTrue(away.renameTo(db));
        backUpAndWait(page);
        assertEquals(main.getString(R.string.toast_complete_successfully), ShadowToast.getTextOfLatestToast());
    }

    private static void backUpAndWait(BackupFragment page) throws InterruptedException {
        // Counts toasts before the click, then waits until a new one appears or about three
        // seconds pass (300 × 10 ms). It idles between sleeps so work posted back to the main
        // thread runs.
        int toasts = ShadowToast.shownToastCount();
        page.getView().findViewById(R.id.ButtonBackupAll).performClick();
        ok();
        for (int i = 0; i < 300 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(10);
            AppHost.idle();
        }
    }

    @Test
    public void putFileWritesTheBackupToThePickedDocument() throws Exception {
        byte[] bytes = "backup bytes".getBytes();
        // One file placed straight into the folder gives the list a single row to export.
        Files.write(new File(backupDir, "SmartPassword_20260101_000000.db").toPath(), bytes);
        BackupFragment page = openBackup();
        page.getListView().performItemClick(row(page, 0), 0, 0);
        // Item 1 of the row's dialog starts PutFileActivity with the file's name as an extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        PutFileActivity put = AppHost.next(main);
        assertEquals("SmartPassword_20260101_000000.db", put.getIntent().getStringExtra("INTENT_FILNE_NAME"));
        put.findViewById(R.id.linearLinkPutFile).performClick();
        // Answers the pick with an empty document; the app must copy the backup into it byte for
        // byte.
        pick(put, document("copy.db", new byte[0]));
        assertArrayEquals(bytes, Files.readAllBytes(new File(documents, "copy.db").toPath()));
        assertEquals(main.getString(R.string.toast_complete_successfully),
                ((TextView) put.findViewById(R.id.PutFileMsg)).getText().toString());
    }

    @Test
    public void getFileCopiesOnlyTheAppsBackupNames() throws Exception {
        openBackup();
        // Menu item 1009 on the backup page starts GetFileActivity.
        menu(1009);
        GetFileActivity get = AppHost.next(main);
        TextView message = get.findViewById(R.id.GetFileMsg);

        get.findViewById(R.id.linearLinkGetFile).performClick();
        // A name in the app's backup pattern is accepted and copied into the backup folder
        // unchanged.
        pick(get, document("SmartPassword_20260102_000000.db", "picked".getBytes()));
        assertEquals(main.getString(R.string.text_data_get_file_success), message.getText().toString());
        assertArrayEquals("picked".getBytes(), Files.readAllBytes(new File(backupDir, "SmartPassword_20260102_000000.db").toPath()));

        get.findViewById(R.id.linearLinkGetFile).performClick();
        // Any other name is refused with the fail text, and the folder still holds only the
        // earlier file.
        pick(get, document("notes.db", "other".getBytes()));
        assertEquals(main.getString(R.string.text_data_get_file_fail_full), message.getText().toString());
        assertArrayEquals(new String[]{"SmartPassword_20260102_000000.db"}, backupDir.list());

        // A picked file whose name the provider does not give is refused the same way.
        get.findViewById(R.id.linearLinkGetFile).performClick();
        pick(get, Uri.fromFile(new File(documents, "notes.db")));
        assertEquals(main.getString(R.string.text_data_get_file_fail_full), message.getText().toString());
    }

    @Test
    public void deleteTickedFilesThenAll() throws Exception {
        // Three one-byte files; the asserts below show rows 0 and 2 hold a.db and c.db.
        for (String name : new String[]{"a.db", "b.db", "c.db"}) {
            Files.write(new File(backupDir, name).toPath(), new byte[]{1});
        }
        BackupFragment page = openBackup();
        ((CheckBox) row(page, 0).findViewById(R.id.check01)).setChecked(true);
        ((CheckBox) row(page, 2).findViewById(R.id.check01)).setChecked(true);
        // Ticking a box shows the footer that holds the delete button.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.app_footer).getVisibility());
        page.getView().findViewById(R.id.buttonSelDelete).performClick();
        ok();
        assertArrayEquals(new String[]{"b.db"}, backupDir.list());

        // Added after the first delete; menu item 2 must still remove every file, this one
        // included.
        Files.write(new File(backupDir, "d.db").toPath(), new byte[]{1});
        menu(2);
        ok();
        assertEquals(0, backupDir.list().length);
    }

    @Test
    public void pauseWritesTheAutoBackupOnlyWhenItIsOn() throws Exception {
        File auto = new File(backupDir, "AUTO_BACKUP_SmartPassword.db");
        // A bare Instrumentation calls onPause and onResume directly, without passing through stop
        // or start.
        Instrumentation system = new Instrumentation();
        openBackup();
        // Menu item 7 toggles auto backup. After the first tap no file appears on pause, and after
        // the second a copy does.
        menu(7);
        system.callActivityOnPause(main);
        AppHost.idle();
        assertFalse(auto.exists());

        system.callActivityOnResume(main);
        menu(7);
        system.callActivityOnPause(main);
        AppHost.idle();
        // With auto backup on, a pause writes a copy of the database under the fixed AUTO_BACKUP
        // name.
        assertArrayEquals(Files.readAllBytes(main.getDatabasePath(DB).toPath()), Files.readAllBytes(auto.toPath()));
    }

    @Test
    public void guideButtonOpensTheGuide() {
        openBackup().getView().findViewById(R.id.ButtonGuide).performClick();
        assertTrue(AppHost.next(main) instanceof BackupGuideDialogActivity);
    }
}
