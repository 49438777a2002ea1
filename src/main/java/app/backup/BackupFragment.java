/*
 * Lists the backup directory's files and lets the user back up the database to a timestamped file,
 * restore it from a listed file, delete selected or all .db files, and copy a picked document into
 * a cache folder. Backup and restore go through startBackgroundTask, which runs runBackgroundTask
 * on the io scheduler and hands off to onTaskFinished on the main thread through the success and
 * errorMessage fields. refreshList rebuilds parallel arrays indexed by sorted file position, and
 * the adapter it creates empties the shared selectedItems list, so each refresh clears the
 * selection. onStart binds the views that onResume and refreshList later use.
 */
package app.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.BackupGuideDialogActivity;
import com.tordaro.smartpassword.activity.GetFileActivity;
import com.tordaro.smartpassword.activity.SmartAppsActivity;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.Logger;
import app.util.MiscUtils;

import io.reactivex.rxjava3.core.Observable;
import org.joda.time.DateTime;
import io.reactivex.rxjava3.disposables.Disposable;
import model.DialogItem;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatConversionException;

public class BackupFragment extends ListFragment
        implements View.OnClickListener, Checkable, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Row positions, stored as Integer, of the checked rows; each one indexes fileNames. Every new
     * BackupItemAdapter replaces this with an empty list.
     */
    ArrayList selectedItems;
    View itemView;
    ListView listView;
    Disposable subscription;
    SwipeRefreshLayout swipeLayout;
    ListAdapter adapter;
    private CheckBox checkBox;
    private Button backupAllButton;
    private Button restoreAllButton;
    private Button guideButton;
    private ImageView deleteButton;
    private ImageView cancelButton;
    private TextView filePathView;
    private TextView filePathTitleView;
    private FirebaseAnalytics analytics;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * Parallel arrays with one entry per listed file, in the case-insensitive sorted order of
     * backupFiles, so a file row's list position is also its index here.
     */
    String[] fileNames, itemKinds, fileDates;
    Drawable[] fileIcons;
    String[] titles;
    String[] fileSizes;
    String[] filePermissions;
    /**
     * errorMessage and success are written by runBackgroundTask on the io thread and read by
     * onTaskFinished on the main thread; they carry the task outcome instead of the callable's
     * return value.
     */
    String errorMessage = null;
    String[] backupFiles = null;
    String backupPath;
    boolean success = false;
    long startTime = 0;
    long endTime = 0;
    /**
     * Number of listed backup files, 0 when there are none; onOptionsItemSelected skips the
     * delete-all dialog while it is 0.
     */
    int listCount;
    /**
     * listPosition and listOffset are saved by onPause and applied at the end of refreshList to
     * return the list to the same scroll place.
     */
    int listPosition = 0;
    int listOffset = 0;
    boolean autoBackup;
    SharedPreferences prefs;
    /**
     * onActivityResult handles only results that carry this request code.
     */
    int fileRequestCode = 1111;

    /**
     * Shows a progress dialog on the calling thread, then runs runBackgroundTask on the RxJava io
     * scheduler and delivers to onTaskFinished on the main thread, which dismisses the dialog and
     * disposes the subscription. _taskFlag is "BACKUP" or "RESTORE"; _filePath is a backup file
     * name relative to the backup directory and is used only for restores.
     */
    final void startBackgroundTask(final String _taskFlag, final String _taskAction, final String _filePath) {
        try {
            Logger.logInfo("BackupFragment", "SmartPassword", "BackgroundTask() onPreExecute");
            ProgressDialog progressDialog = MiscUtils.createProgressDialog(BackupFragment.this.getActivity());
            try {
                // A failure to show the dialog is only logged, so the task still starts.
                progressDialog.show();
            } catch (InflateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The handle is kept in the subscription field so that onTaskFinished can dispose it
            // once the result arrives.
            subscription = Observable.fromCallable(() -> BackupFragment.this.runBackgroundTask(_taskFlag, _filePath))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(schedulerResult -> BackupFragment.this.onTaskFinished(_taskFlag, progressDialog, schedulerResult));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation, then deletes, on the main thread, every file in the backup directory
     * whose name ends in ".db" and reloads the list through onResume, which reruns refreshList.
     * Files with any other ending stay.
     */
    private void showDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_delete_all_detail)
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The trailing "/" is required because deleteFilesWithExtension builds
                        // each path by plain concatenation of directory and file name.
                        deleteFilesWithExtension(AppConfig.getBackupDir(BackupFragment.this.getActivity()).toString() + "/", ".db");
                        onResume();
                        Toast.makeText(getActivity(), R.string.toast_delete_sdcard, Toast.LENGTH_SHORT).show();
                        onResume();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(R.string.dialog_delete_title);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    /**
     * Confirms, then deletes the files at the checked row positions. Each position indexes
     * fileNames, which refreshList fills in the same sorted order as the rows. Afterwards onResume
     * reloads the list, and the new adapter clears the selection.
     */
    private void showDeleteSelectedDialog() {
        if (selectedItems != null && selectedItems.size() != 0) {
            final ArrayList selected = selectedItems;
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int size = selected.size();
                    // count works as a flag: it starts at 1 and drops to 0 on the first delete
                    // that returns false. With three files where the second fails, it ends at 0
                    // and the failure toast is shown even though two files were removed.
                    int count = 1;
                    for (int i = 0; i < size; i++) {
                        try {
                            int itemPosition = (Integer) selectedItems.get(i);
                            Logger.logInfo("BackupFragment", "BackupFragment",
                                    "itemPosition : " + itemPosition);
                            String fileName = fileNames[itemPosition];
                            Logger.logInfo("BackupFragment", "BackupFragment",
                                    "fileName : " + fileName);
                            File sourceFile = new File(AppConfig.getBackupDir(BackupFragment.this.getActivity()) + "/" + fileName);
                            if (!sourceFile.delete()) {
                                count = 0;
                            }
                        } catch (Exception e) {
                            // An exception for one entry, such as an index past fileNames, is
                            // logged and the loop moves on without changing count.
                            e.printStackTrace();
                        }
                    }
                    if (count != 0) {
                        Toast.makeText(BackupFragment.this.getActivity(), getString(R.string.toast_complete_successfully),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BackupFragment.this.getActivity(), R.string.toast_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                    onResume();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_alert)
                    .setMessage(R.string.dialog_delete_msg).setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        } else {
            // With nothing checked, no dialog opens; only this toast appears.
            Toast.makeText(getActivity(), R.string.toast_no_app_selected,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the live database file into the backup directory under a name built from a fixed
     * prefix, the current time as yyyyMMdd_HHmmss and ".db". Returns true only after the channel
     * copy finishes. It returns false without copying when the backup directory is not writable,
     * and false after a toast when any step throws. Called from runBackgroundTask on the io
     * scheduler.
     */
    private boolean exportDatabase() {
        Logger.logInfo("BackupFragment", "SmartPassword", "exportDB()");
        boolean result = false;
        try {
            File sd = new File(AppConfig.getBackupDir(getActivity()));
            File data = Environment.getDataDirectory();
            Logger.logInfo("BackupFragment", "SmartPassword", "exportDB() - data.toString() : " + data.toString());
            // Second resolution keeps names apart between backups, and because the pattern runs
            // from year to second, the case-insensitive sort in refreshList lists these files
            // oldest first. Two backups within the same second share one name.
            String now = DateTime.now().toString("yyyyMMdd_HHmmss");
            Logger.logInfo("BackupFragment", "SmartPassword", "exportDB() - now : " + now);
            if (sd.canWrite()) {
                String currentDBPath = AppConfig.getDatabasePath(getActivity()).toString();
                String backupDBPath = "SmartPassword_" + now
                        + ".db";
                Logger.logInfo("BackupFragment", "SmartPassword", "exportDB() - currentDBPath : " + currentDBPath);
                Logger.logInfo("BackupFragment", "SmartPassword", "exportDB() - backupDBPath : " + backupDBPath);

                // The database path is resolved with Environment.getDataDirectory() as its parent.
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                // try-with-resources closes both channels even when the transfer throws;
                // FileOutputStream truncates any existing file of the same name before the copy.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0L, src.size());
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on the background scheduler, so the toast is shown on the main thread.
            Activity activity = getActivity();
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.text_data_failed,
                    Toast.LENGTH_SHORT).show());
        }
        return result;
    }

    private AdSize getAdSize() {
        // Determine the screen width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are divided by density to get the dp width the adaptive banner expects. For
        // example, a 1080 px container at density 2.625 gives 411.43, which is truncated to 411
        // dp.
        int adWidth = (int) (adWidthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.getActivity(), adWidth);
    }

    /**
     * Reads the DISPLAY_NAME column of the first row that the content resolver returns for _uri.
     * Returns null when the query yields no cursor or no rows. try-with-resources closes the
     * cursor on every path.
     */
    private String getDisplayName(Uri _uri) {
        String ret = null;
        try (Cursor returnCursor = getActivity().getContentResolver().query(_uri, null, null, null, null, null)) {
            if (returnCursor != null && returnCursor.moveToFirst()) {
                int displayNameColumn = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                ret = returnCursor.getString(displayNameColumn);
                Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE Display Name {}" + ret);
            }
        }
        return ret;
    }

    /**
     * Turns a byte count into a localized, human-readable size using the activity as context.
     * Returns null if formatting throws, and refreshList then stores that null as the row's size
     * text.
     */
    private String formatFileSize(long _fileSize) {
        try {
            return Formatter.formatFileSize(getActivity(), _fileSize);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the live database file with the named backup file. _backFilePath is a name
     * relative to the backup directory, as taken from the list. Like exportDatabase, it requires
     * the backup directory to be writable. It returns false when the directory is not writable or
     * when the copy throws. It shows no toast itself, so the failure toast comes from
     * onTaskFinished.
     */
    private boolean importDatabase(String _backFilePath) {
        Logger.logInfo("BackupFragment", "SmartPassword", "importDB() - _backFilePath : " + _backFilePath);
        boolean result = false;
        try {
            File sd = new File(AppConfig.getBackupDir(getActivity()));
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = AppConfig.getDatabasePath(getActivity()).toString();
                Logger.logInfo("BackupFragment", "SmartPassword", "exportDB() - currentDBPath : " + currentDBPath);
                File backupDB = new File(sd, _backFilePath);
                File currentDB = new File(data, currentDBPath);
                // The database file is truncated when its output stream opens, so none of the old
                // database's bytes remain beyond the copied length.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0L, src.size());
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs off the main thread. The outcome goes into success, and any exception's message into
     * errorMessage, which each task first clears. A flag other than "BACKUP" or "RESTORE" leaves
     * success as it was.
     */
    private Boolean runBackgroundTask(String _taskFlag, String _filePath) {
        Logger.logInfo("BackupFragment", "SmartPassword", "BackgroundTask() doInBackground");
        errorMessage = null;
        try {
            if (_taskFlag.equals("BACKUP")) {
                success = exportDatabase();
            } else if (_taskFlag.equals("RESTORE")) {
                success = importDatabase(_filePath);
            }
        } catch (IllegalArgumentException e) {
            errorMessage = e.getMessage();
        } catch (Exception e) {
            errorMessage = e.getMessage();
        }
        // The returned Boolean is false on every path, and onTaskFinished does not use it; it
        // reads success and errorMessage instead.
        return false;
    }

    /**
     * Runs on the main thread after runBackgroundTask. An error message takes priority and is
     * shown as it is. Otherwise, backup and restore report success or failure from the success
     * field. On success it also calls MainActivity's startBadgeTask and reloads the list, so a new
     * backup file appears. At the end it dismisses the dialog and disposes the subscription.
     */
    private void onTaskFinished(String _taskFlag, ProgressDialog progressDialog, Boolean result) {
        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            if (_taskFlag.equals("BACKUP") || _taskFlag.equals("RESTORE")) {
                try {
                    if (success) {
                        Toast.makeText(getActivity(), getString(R.string.toast_complete_successfully), Toast.LENGTH_LONG).show();
                        // The cast fails if the host is not a MainActivity. That exception is only
                        // logged, so the refresh below still runs.
                        try {
                            ((MainActivity) getActivity()).startBadgeTask("BADGE_COUNT", "", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshList();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.toast_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Disposing releases the finished stream; the next startBackgroundTask call assigns a new
        // subscription.
        subscription.dispose();
    }

    /**
     * Replaces any earlier banner in adContainer with a new AdView, sizes it with getAdSize and
     * starts a load. The old view is destroyed first because onStart posts this call again each
     * time the fragment starts. Any exception is dropped silently.
     */
    private void loadAd() {
        try {
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // Set the adaptive ad size on the ad view.
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the list on the main thread. It sorts the file names case-insensitively and fills
     * the parallel arrays with each file's size, last-modified date, permission text and icon at
     * the same index, then turns them into BackupItem rows. Afterwards it sets listCount, hides
     * the selection footer and scrolls back to the place saved by onPause.
     */
    private void refreshList() {
        Logger.logInfo("BackupFragment", "SmartPassword", "refreshList()");
        ArrayList listV = new ArrayList();
        backupFiles = listBackupFiles();

        // 정렬하기
        try {
            // listBackupFiles returns null for an empty or missing directory. The sort then throws
            // here, the exception is caught, and the null check below skips the file rows.
            Arrays.sort(backupFiles, String.CASE_INSENSITIVE_ORDER);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (backupFiles != null) {
            fileNames = new String[backupFiles.length];
            itemKinds = new String[backupFiles.length];
            fileDates = new String[backupFiles.length];
            fileIcons = new Drawable[backupFiles.length];
            titles = new String[backupFiles.length];
            fileSizes = new String[backupFiles.length];
            filePermissions = new String[backupFiles.length];
            for (int i = 0; i < backupFiles.length; i++) {
                //전체 경로
                String listPath = AppConfig.getBackupDir(getActivity()) + "/" + backupFiles[i];
                Logger.logInfo("BackupFragment", "SmartPassword", "pathName : " + listPath);

                try {
                    fileNames[i] = backupFiles[i];
                    Logger.logInfo("BackupFragment", "SmartPassword", "arrayJData01[i] : " + fileNames[i]);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                Logger.logInfo("BackupFragment", "SmartPassword", "data4 : " + fileIcons[i] + ", data5 : " + titles[i] + ", data6 : " + fileSizes[i]);
                String size = "";
                String date = "";
                String permissions = "";
                try {
                    File fileInfo = new File(listPath);
                    long fileSizeCheck = fileInfo.length();
                    Logger.logInfo("BackupFragment", "SmartPassword", "fileSizeCheck " + fileSizeCheck);
                    // File.length() returns 0 both for an empty file and for a file that does not
                    // exist, so either case shows "Size : n/a".
                    if (fileSizeCheck > 0L) {
                        try {
                            long fileSize = fileInfo.length();
                            Logger.logInfo("BackupFragment", "SmartPassword", "fileSize " + fileSize);
                            size = formatFileSize(fileSize);
                            fileSizes[i] = size;
                        } catch (NumberFormatException e) {
                            fileSizes[i] = "Size : n/a";
                            e.printStackTrace();
                        } catch (IllegalFormatConversionException e) {
                            fileSizes[i] = "Size : n/a";
                            e.printStackTrace();
                        }
                    } else {
                        fileSizes[i] = "Size : n/a";
                    }
                    Date dateObj = new Date(fileInfo.lastModified());
                    String lang = MiscUtils.getLanguage(getActivity());
                    // The app language picks the date pattern: "ko" and "en" each have their own,
                    // and any other language gets a day.month.year layout. Day and month names and
                    // the AM/PM marker come from the default locale.
                    if (lang.equals("ko")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd (EEEE) a h:mm:ss");
                        date = dateFormat.format(dateObj);
                        fileDates[i] = date;
                    } else if (lang.equals("en")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd yyyy a h:mm:ss");
                        date = dateFormat.format(dateObj);
                        fileDates[i] = date;
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("E dd.MM.yyyy a h:mm:ss");
                        date = dateFormat.format(dateObj);
                        fileDates[i] = date;
                    }

                    // Builds a short permission text: "-", then "r" or "-" for readability, then
                    // "w" or "-" for writability. A readable, writable file shows "-rw" and a
                    // read-only one shows "-r-".
                    if (fileInfo.canRead()) {
                        permissions = permissions + "-" + 'r';
                    } else {
                        permissions = permissions + "-" + '-';
                    }
                    if (fileInfo.canWrite()) {
                        permissions = permissions + 'w';
                    } else {
                        permissions = permissions + "-";
                    }
                    filePermissions[i] = permissions;
                } catch (NullPointerException e) {
                    // On a NullPointerException, size and permissions fall back to fixed texts,
                    // and the date entry keeps whatever was set before the throw, possibly null.
                    e.printStackTrace();
                    fileSizes[i] = "Size : n/a";
                    filePermissions[i] = "---";
                }
                // All three branches assign the same file_etc drawable, so every file row shows
                // one icon whatever its name.
                Drawable icon_text = ContextCompat.getDrawable(getActivity(), R.drawable.file_etc);
                if (fileNames[i].toLowerCase().indexOf(".db") > -1) {
                    fileIcons[i] = icon_text;
                } else if (fileNames[i].toLowerCase().indexOf(".sqlite") > -1) {
                    fileIcons[i] = icon_text;
                } else {
                    fileIcons[i] = icon_text;
                }
                itemKinds[i] = "2";
                BackupItem item = new BackupItem(titles[i], fileNames[i], fileSizes[i], fileIcons[i], fileDates[i], filePermissions[i], itemKinds[i]);
                listV.add(item);
            }
        }

        // Every branch installs a new BackupItemAdapter, whose constructor empties selectedItems.
        // A placeholder row ("NULL" when there are no files, "SDCARD UNMOUNT!" when storage is not
        // mounted) keeps the list from being empty. When storage is not mounted, the unmount row
        // is added after any file rows.
        if (Environment.getExternalStorageState().contentEquals("mounted")) {
            if (listV.size() > 0) {
                setListAdapter(new BackupItemAdapter(getActivity(), R.layout.fragment_backup, listV));
            } else {
                BackupItem item = new BackupItem("", "NULL", "", null, "", "", "");
                listV.add(item);
                setListAdapter(new BackupItemAdapter(getActivity(), R.layout.fragment_backup, listV));
            }
        } else {
            BackupItem item = new BackupItem("", "SDCARD UNMOUNT!", "", null, "", "", "");
            listV.add(item);
            setListAdapter(new BackupItemAdapter(getActivity(), R.layout.fragment_backup, listV));
        }
        try {
            listCount = 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            listCount = 0;
        }
        // If backupFiles is null, reading its length throws, the exception is caught, and
        // listCount stays 0.
        try {
            //리스트 길이
            listCount = backupFiles.length;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The adapter created above has just emptied selectedItems, so this condition holds after
        // every refresh and the footer is hidden.
        if (selectedItems.size() < 1) {
            setFooterState(1);
        }
        try {
            Logger.logInfo("BackupFragment", "SmartPassword", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listPosition + "," + listOffset);
            // A saved position is restored only if it is past the first row. Position 0 leaves the
            // list at the top even when onPause saved a nonzero offset.
            if (listPosition > 0) {
                getListView().setSelectionFromTop(listPosition, listOffset);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the document behind uri into the CertCache folder under the app's external files
     * directory, using the provider's display name as the file name, and returns the copy's
     * absolute path. Returns null when the resolver gives no stream or the folder cannot be
     * created. Throws IOException when reading or writing fails or when the name would resolve
     * outside the folder.
     */
    private String copyUriToCache(Uri uri) throws IOException {
        String tmpPath = null;
        InputStream is = getActivity().getContentResolver().openInputStream(uri);
        if (is != null) {
            File certify = new File(getActivity().getExternalFilesDir(null), "CertCache");
            boolean certifyCache = certify.exists();
            if (!certifyCache) {
                certifyCache = certify.mkdirs();
            }
            if (certifyCache) {
                // getName keeps only the last path component, so "a/b.db" becomes "b.db". A null
                // display name becomes the file name "null" through String.valueOf.
                String displayName = new File(String.valueOf(getDisplayName(uri))).getName();
                File target = new File(certify, displayName);
                File targetParent = target.getCanonicalFile().getParentFile();
                // The target's canonical parent must equal the canonical cache folder. This
                // rejects names such as "..", which getName leaves unchanged. The stream is closed
                // here because the try-with-resources below has not taken it over yet.
                if (targetParent == null || !targetParent.equals(certify.getCanonicalFile())) {
                    is.close();
                    throw new IOException("Invalid file name: " + displayName);
                }
                tmpPath = target.getAbsolutePath();
                // Listing is in the resources closes the input stream along with the output. The
                // loop copies 1024-byte chunks until read stops returning a positive count, which
                // is -1 at end of stream.
                try (is; OutputStream os = new FileOutputStream(tmpPath)) {
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = is.read(buffer)) > 0) {
                        os.write(buffer, 0, read);
                    }
                    os.flush();
                }
            } else {
                is.close();
            }
        }
        return tmpPath;
    }

    /**
     * State 1 hides the selection footer and state 2 shows it. Each plays its animation only when
     * the visibility actually changes, so repeating a state does nothing, and any other value is
     * ignored. The footer is looked up on every call, so the fragment's view must exist.
     */
    public void setFooterState(int state) {
        Logger.logInfo("BackupFragment", "SmartPassword", "buttonPanelSelect(s) : " + state);
        View buttonSelectPanel;
        if (state == 1) {
            buttonSelectPanel = (LinearLayout) getView().findViewById(R.id.app_footer);
            if (buttonSelectPanel.getVisibility() != View.GONE) {
                buttonSelectPanel.setVisibility(View.GONE);
                buttonSelectPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_disappear));
            }
        } else if (state == 2) {
            buttonSelectPanel = (LinearLayout) getView().findViewById(R.id.app_footer);
            if (buttonSelectPanel.getVisibility() == View.GONE) {
                buttonSelectPanel.setVisibility(View.VISIBLE);
                buttonSelectPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.footer_appear));
            }
        }
    }

    /**
     * Returns the bare file names in the backup directory, unfiltered and in File.list order.
     * Returns null when the directory is empty, missing or unreadable; in those cases File.list
     * gives null and the length read throws and is caught. Also stores the directory path in
     * backupPath.
     */
    public String[] listBackupFiles() {
        backupPath = AppConfig.getBackupDir(getActivity());
        File dir = new File(backupPath);
        String[] arFiles = dir.list();
        try {
            int length = arFiles.length;
            if (length > 0) {
                return arFiles;
            }
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called when a file browser returns with the selected file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The copy runs in CopyFileTask, off the main thread, and its outcome is only logged; the
        // list is not refreshed afterwards.
        if (requestCode == fileRequestCode) {
            // If the request matches
            if (resultCode == Activity.RESULT_OK) {
                // If the file selection was successful
                if (data != null && data.getData() != null) {
                    // Check if the returned data is not null or false
                    Uri fileUri = data.getData();
                    // Get the file uri
                    new CopyFileTask().execute(new Uri[]{fileUri});
                    // copy and save the file to cache
                } else {
                    // Error log if the uri was not found
                    Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE onActivityResult() File uri not found {}");
                }
            } else {
                // Info log for user cancel
                Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE onActivityResult() User cancelled file browsing {}");
            }
        }
    }

    /**
     * Handles clicks from the buttons and views that onStart wires to this fragment. Backup all
     * asks for confirmation before starting a task.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ButtonBackupAll:
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_file_download_black_36dp)
                        .setTitle(getString(R.string.dialog_backup_all_title))
                        .setMessage(getString(R.string.dialog_backup_all_detail))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The confirmation closes after the task starts; the task shows
                                // its own progress dialog.
                                BackupFragment.this.startBackgroundTask("BACKUP", "", "");
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.ButtonRestoreAll:
                new AlertDialog.Builder(getActivity())
                        .setIcon(R.drawable.ic_file_upload_black_36dp)
                        .setTitle(getString(R.string.dialog_restore_all_from_xml_title))
                        .setMessage(getString(R.string.dialog_restore_all_from_xml_detail))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.buttonSelCancel:
                // Reloading through onResume creates a new adapter, which unchecks all rows and
                // hides the footer.
                onResume();
                break;
            case R.id.buttonSelDelete:
                try {
                    showDeleteSelectedDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ButtonGuide:
                Intent intent = new Intent(getActivity(), BackupGuideDialogActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads the auto-backup preference (default true), builds the two-entry adapter for the
     * per-file dialog in onListItemClick, and creates the app's folders when external storage is
     * mounted. The entry order matters: ItemClickListener treats index 0 as restore and index 1 as
     * opening PutFileActivity.
     */
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("BackupFragment", "SmartPassword", "onCreate()");
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        autoBackup = prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);
        DialogItem[] items = new DialogItem[2];
        items[0] = new DialogItem(getString(R.string.text_import).toUpperCase(),
                R.drawable.ic_file_download_white_24dp);
        items[1] = new DialogItem(getString(R.string.text_put_file).toUpperCase(),
                R.drawable.ic_file_place_white_24dp);

        // Each row shows the text and icon of items at its position. A recycled row reuses the
        // ViewHolder stored in its tag instead of looking up its views again. The holder field is
        // a scratch slot that is reassigned on every call.
        adapter = new ArrayAdapter(getActivity(), R.layout.select_dialog_item_dday, items) {
            class ViewHolder {
                ImageView icon;
                TextView title;
            }

            ViewHolder holder;

            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.select_dialog_item_dday,
                            null);
                    this.holder = new ViewHolder();
                    this.holder.icon = (ImageView) convertView
                            .findViewById(R.id.icon);
                    this.holder.title = ((TextView) convertView
                            .findViewById(R.id.title));
                    convertView.setTag(this.holder);
                } else {
                    this.holder = ((ViewHolder) convertView.getTag());
                }
                this.holder.title.setText((items[position]).text);
                this.holder.icon.setImageResource((items[position]).iconResId);
                return convertView;
            }
        };

        try {
            //확인
            if (Environment.getExternalStorageState().equals("mounted")) {
                File backupFolder;
                // The data folder is created only below Android 10 (API 29); the backup, image and
                // temp folders are created on every version.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    backupFolder = new File(AppConfig.getDataDir(getActivity()));
                    if (!backupFolder.exists()) {
                        backupFolder.mkdirs();
                    }
                }
                backupFolder = new File(AppConfig.getBackupDir(getActivity()));
                if (!backupFolder.exists()) {
                    backupFolder.mkdirs();
                }
                backupFolder = new File(AppConfig.getImgDir(getActivity()));
                if (!backupFolder.exists()) {
                    backupFolder.mkdirs();
                }
                backupFolder = new File(AppConfig.getTmpDir(getActivity()));
                if (!backupFolder.exists()) {
                    backupFolder.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds four items whose ids (2, 7, 1008, 1009) are the ones onOptionsItemSelected switches on.
     * The auto-backup item is checkable and starts checked from the stored preference, which
     * defaults to true.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String clearAll = getString(R.string.button_clear_all);
        clearAll = MiscUtils.capitalize(clearAll);
        menu.add(0, 2, 0, clearAll);

        String auto_backup = getString(R.string.text_auto_backup);
        auto_backup = MiscUtils.capitalize(auto_backup);
        MenuItem autoBackupItem = menu.add(0, 7, 0, auto_backup);
        autoBackupItem.setCheckable(true);

        String menu_recommend = getString(R.string.link_menu_recommend);
        menu_recommend = MiscUtils.capitalize(menu_recommend);
        menu.add(0, 1008, 0, menu_recommend);

        String text_get_file = getString(R.string.text_get_file);
        text_get_file = MiscUtils.capitalize(text_get_file);
        menu.add(0, 1009, 0, text_get_file);
        try {
            autoBackup = prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);
            autoBackupItem.setChecked(autoBackup);
        } catch (Exception e) {
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("BackupFragment", "SmartPassword", "onCreateView()");
        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    public void onDestroy() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onDestroy()");
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void onDestroyView() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onDestroyView()");
        super.onDestroyView();
    }

    public void onDetach() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onDetach()");
        super.onDetach();
    }

    /**
     * Looks up the tapped row in fileNames by position. A name containing ".db" anywhere, ignoring
     * case (for example "old.DB.bak"), opens a dialog built from the onCreate adapter and handled
     * by an ItemClickListener holding that name. Other names get a toast. A tap on the placeholder
     * row also arrives here, and an index past the arrays or a null array is caught and logged.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        try {
            Logger.logDebug("BackupFragment", "SmartPassword", "position:" + position + ",id:" + id);
            String fileName = fileNames[position];
            String title = titles[position];
            Drawable icon = fileIcons[position];
            if (fileName != null) {
                if (fileName.toLowerCase().indexOf(".db") > -1) {
                    new AlertDialog.Builder(getActivity()).setTitle("" + fileName)
                            .setIcon(icon)
                            .setAdapter(adapter, new ItemClickListener(this, fileName))
                            .setNegativeButton(R.string.button_close, null).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_item_restore_etc_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete all opens its dialog only when listCount shows files. Share and get-file return true,
     * while delete all and the unmatched ids fall through to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean auto_backup = false;
        switch (item.getItemId()) {
            case 2:
                if (listCount > 0) {
                    showDeleteAllDialog();
                }
                break;
            case 7:
                try {
                    // The menu does not toggle the check mark by itself, so it is flipped here and
                    // then read back. A checked item becomes unchecked and false is saved; commit
                    // writes the preference synchronously.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        auto_backup = true;
                    } else {
                        auto_backup = false;
                    }
                    autoBackup = auto_backup;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PREFERENCE_AUTO_BACKUP", auto_backup);
                    editor.commit();
                } catch (Exception e) {
                }
                return true;
            case 1007:
                Intent intent2 = new Intent(getActivity(), SmartAppsActivity.class);
                startActivity(intent2);
                break;
            case 1008:
                AppLauncher.shareApp(getActivity());
                return true;
            case 1009:
                Logger.logInfo("BackupFragment", "BackupFragment", "GET_PUT_FILE onOptionsItemSelected()");
                Intent intent = new Intent(getActivity(), GetFileActivity.class);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the first visible row and its top offset below the list padding, which refreshList
     * restores.
     */
    public void onPause() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onPause()");
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
        }
        try {
            this.listPosition = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            // For example, if the first child's top is at -30 px and the list has 8 px of top
            // padding, the saved offset is -38, and refreshList later passes that value to
            // setSelectionFromTop.
            this.listOffset = (v == null) ? 0 : v.getTop() - getListView().getPaddingTop();
            Logger.logInfo("BackupFragment", "SmartPassword", "onPause() listviewPositionIndex, listviewPositionTop : " + this.listPosition + ", " + this.listOffset);
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * refreshList runs synchronously on the main thread, so the spinner can be stopped as soon as
     * it returns.
     */
    public void onRefresh() {
        refreshList();
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeLayout.setRefreshing(false);
    }

    /**
     * Needs listView, which onStart assigns before this runs in the lifecycle. Delete and cancel
     * handlers in this class also call it directly to reload, and each such call repeats all of
     * these steps, including the analytics event and super.onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("BackupFragment", "SmartPassword", "onResume()");
        try {
            ((MainActivity) getActivity()).selectDrawerTitle(6);
            ((MainActivity) getActivity()).setNavigationItemChecked(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        listView.setBackgroundColor(Color.WHITE);
        refreshList();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "SmartPassword");
        bundle.putString("item_name", "SmartPassword" + "#" + "BackupFragment");
        bundle.putString("content_type", "BackupFragment");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.logInfo("BackupFragment", "SmartPassword", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the views and sets click listeners each time the fragment starts, shows the backup
     * directory path, and configures the mobile ads SDK with the test device ids from
     * AppConfig.primaryHashes.
     */
    @Override
    public void onStart() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onStart()");
        super.onStart();
        listView = (ListView) getView().findViewById(android.R.id.list);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);
        backupAllButton = (Button) getView().findViewById(R.id.ButtonBackupAll);
        restoreAllButton = (Button) getView().findViewById(R.id.ButtonRestoreAll);
        guideButton = (Button) getView().findViewById(R.id.ButtonGuide);
        backupAllButton.setOnClickListener(this);
        restoreAllButton.setOnClickListener(this);
        guideButton.setOnClickListener(this);
        deleteButton = (ImageView) getView().findViewById(R.id.buttonSelDelete);
        cancelButton = (ImageView) getView().findViewById(R.id.buttonSelCancel);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        filePathView = (TextView) getView().findViewById(R.id.textFilePath);
        try {
            filePathView.setText(AppConfig.getBackupDir(getActivity()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        filePathView.setOnClickListener(this);
        filePathTitleView = (TextView) getView().findViewById(R.id.textFilePathTitle);
        filePathTitleView.setOnClickListener(this);
        // 광고
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(AppConfig.primaryHashes).build();
        MobileAds.setRequestConfiguration(configuration);
        adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);
        // Posting defers the ad load until after layout, so getAdSize can read the container's
        // measured width rather than falling back to the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                adContainer.setVisibility(View.VISIBLE);
                try {
                    loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onStop() {
        Logger.logInfo("BackupFragment", "SmartPassword", "onStop()");
        super.onStop();
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo("BackupFragment", "SmartPassword", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The Checkable methods forward to checkBox and do nothing when it is null; in that case
     * isChecked returns false.
     */
    public void setChecked(boolean checked) {
        if (this.checkBox != null) {
            this.checkBox.setChecked(checked);
        }
    }

    public void toggle() {
        if (checkBox != null) {
            checkBox.toggle();
        }
    }

    /**
     * Deletes the files in directory whose names end with extension, matched case-sensitively.
     * With ".db", "a.db" is deleted but "a.DB" and "a.db-journal" stay. directory must end with a
     * separator because each path is built by concatenation. Failed deletes are not reported.
     */
    public void deleteFilesWithExtension(String directory, String extension) {
        FilenameFilter filter = new ExtensionFilter(extension);
        String[] files = new File(directory).list(filter);
        int len = files.length;
        if (len == 0) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String filename = files[i];
            File file = new File(directory + filename);
            file.delete();
        }
    }

    public boolean isChecked() {
        if (this.checkBox != null) {
            return this.checkBox.isChecked();
        }
        return false;
    }

    /**
     * Runs copyUriToCache on a background thread while a progress dialog is shown. It is
     * constructed in onActivityResult on the main thread, where its dialog is built. Only the
     * first Uri passed to execute is copied, and the resulting path is logged rather than handed
     * back to the fragment.
     */
    private class CopyFileTask extends AsyncTask {
        private ProgressDialog progressDialog;

        /**
         * <strong>Constructor</strong>
         */
        private CopyFileTask() {
            progressDialog = new ProgressDialog(getActivity());
        }

        /**
         * Call the copyUriToCache with this method
         * to convert to String
         */
        protected String copyFile(Uri... uris) {
            try {
                return copyUriToCache(uris[0]);
            } catch (IOException e) {
                Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE Failed to copy file {}" + e.getMessage());
            }
            return null;
        }

        /**
         * Dismiss the progress dialog and log the result
         */
        protected void showResult(String result) {
            progressDialog.dismiss();
            if (result != null) {
                Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE Cached file path {}" + result);
            } else {
                Logger.logInfo("BackupFragment", "SmartPassword", "GET_PUT_FILE Writing failed {}");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Please Wait..");
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object[] is cast to Uri[], which works because onActivityResult passes a Uri[]
            // as the varargs array itself.
            return copyFile((Uri[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }
    }

    /**
     * Display data for one row as built by refreshList. title and kind are stored but have no
     * getters, so the adapter shows only name, size, date, icon and permissions.
     */
    class BackupItem {
        private String title;
        private String name;
        private String size;
        private String date;
        private String permissions;
        private Drawable icon;
        private String kind;

        public BackupItem(String title, String name, String size, Drawable icon, String date, String permissions, String kind) {
            this.title = title;
            this.name = name;
            this.size = size;
            this.date = date;
            this.icon = icon;
            this.permissions = permissions;
            this.kind = kind;
        }

        public String getName() {
            return this.name;
        }

        public String getSize() {
            return this.size;
        }

        public String getDate() {
            return this.date;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public String getPermissions() {
            return this.permissions;
        }
    }

    /**
     * Accepts names that end with suffix, compared case-sensitively; deleteFilesWithExtension
     * passes it to File.list.
     */
    class ExtensionFilter implements FilenameFilter {
        private String suffix;

        public ExtensionFilter(String suffix) {
            this.suffix = suffix;
        }

        public boolean accept(File dir, String name) {
            return name.endsWith(suffix);
        }
    }

    /**
     * Binds BackupItem rows and records checked rows in the fragment's selectedItems.
     */
    private class BackupItemAdapter extends ArrayAdapter {
        private ArrayList items;

        public BackupItemAdapter(Context context, int textViewResourceId, ArrayList objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            // Replacing the shared list means any selection is lost whenever refreshList installs
            // a new adapter.
            selectedItems = new ArrayList();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The row view is kept in the fragment field itemView, which is overwritten for each
            // row bound.
            itemView = convertView;
            if (itemView == null) {
                LayoutInflater vi = (LayoutInflater) BackupFragment.this.getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.fragment_backup_item, null);
            }
            BackupItem item = (BackupItem) this.items.get(position);
            if (item != null) {
                TextView titleView = (TextView) itemView.findViewById(R.id.textTitle);
                TextView sizeView = (TextView) itemView.findViewById(R.id.text13);
                TextView dateView = (TextView) itemView.findViewById(R.id.text14);
                ImageView iconView = (ImageView) itemView.findViewById(R.id.text_icon);
                TextView permissionsView = (TextView) itemView.findViewById(R.id.text15);
                CheckBox cb = (CheckBox) itemView.findViewById(R.id.check01);
                if (cb != null) {
                    // The listener captures this row's position and is replaced on every bind
                    // before setChecked below. In the opposite order, a recycled checkbox would
                    // fire the listener of the row it last showed and change that row's selection.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Unchecking removes the first matching entry. Checking adds the
                            // position only if it is absent, returning early otherwise, so the
                            // list holds no duplicates.
                            if (!isChecked) {
                                for (int j = 0; j < selectedItems.size(); j++) {
                                    Integer itemPosition = (Integer) selectedItems.get(j);
                                    // Comparing Integer with int unboxes the Integer, so values
                                    // are compared rather than references.
                                    if (itemPosition == position) {
                                        selectedItems.remove(j);
                                        break;
                                    }
                                }
                            } else {
                                for (int j = 0; j < selectedItems.size(); j++) {
                                    Integer itemPosition = (Integer) selectedItems.get(j);
                                    if (itemPosition == position) {
                                        return;
                                    }
                                }
                                selectedItems.add(Integer.valueOf(position));
                            }
                            Logger.logInfo("BackupFragment", "SmartPassword", "items.size() : " + selectedItems.size());
                            int i = 0;
                            while (i < selectedItems.size()) {
                                Logger.logInfo("BackupFragment", "BackupFragment", "i : " + selectedItems.get(i));
                                i++;
                            }
                            // The footer shows while at least one row is checked and hides when
                            // the last one is unchecked.
                            if (selectedItems.size() > 0) {
                                setFooterState(2);
                            } else {
                                setFooterState(1);
                            }
                        }
                    });
                    // Restores this row's check state from selectedItems; for example, position 3
                    // shows as checked again after scrolling back if 3 is still in the list.
                    boolean isChecked = false;
                    int j = 0;
                    while (j < selectedItems.size()) {
                        Integer itemPosition = (Integer) selectedItems.get(j);
                        if (itemPosition == position) {
                            isChecked = true;
                            break;
                        } else {
                            j++;
                        }
                    }
                    if (isChecked) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }
                if (titleView != null) {
                    // Identity comparison with the literal works because the placeholder in
                    // refreshList is built from the same interned literal. A "NULL" string built
                    // at run time would not match.
                    if (item.getName() == "NULL") {
                        titleView.setText(getString(R.string.text_no_items));
                        titleView.setSingleLine();
                        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        titleView.setSelected(true);
                        // The placeholder row hides its icon and checkbox so it cannot be
                        // selected.
                        iconView.setVisibility(View.GONE);
                        cb.setVisibility(View.GONE);
                    } else {
                        titleView.setText(item.getName());
                    }
                }
                if (sizeView != null) {
                    sizeView.setText(item.getSize());
                }
                if (dateView != null) {
                    dateView.setText(item.getDate());
                }
                if (iconView != null) {
                    iconView.setImageDrawable(item.getIcon());
                }
                if (permissionsView != null) {
                    permissionsView.setText(item.getPermissions());
                }
            }
            return itemView;
        }
    }
}
