/*
 * Shows the cards in TB_CARD_LIST whose CL_USE is 'N' as a checkable list. The user can restore
 * them (CL_USE back to 'Y' with a fresh CL_UPDATE) or delete them together with their
 * TB_CARD_ITEMS and TB_CARD_LOGS rows, and an adaptive banner ad sits below the list. Each
 * onResume calls refreshList, which sets mode and searchText and starts loadCards; queryCards then
 * fills items and parallel row arrays on an RxJava io thread, and onCardsLoaded builds a
 * TrashAdapter from them on the main thread. List positions are the only link between screen and
 * database: position i in items, rowIds[i] and selectedPositions all mean the same card until the
 * next load replaces them. Each restore or delete dialog ends with refreshList(mode, searchText),
 * which reloads the list, and the new adapter starts with an empty selection.
 */
package app.backup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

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
import com.tordaro.smartpassword.activity.SmartAppsActivity;
import com.tordaro.smartpassword.activity.ViewCardActivity;

import app.db.DbManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import model.TrashCardItem;
import model.TrashCardViewHolder;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

@SuppressLint("NewApi")
public class TrashBoxFragment extends ListFragment implements View.OnClickListener {

    /**
     * Set on the io thread by queryCards when the query fails, then shown once and reset to null
     * by onCardsLoaded on the main thread.
     */
    private String errorMessage;

    /**
     * Bound in onStart on every start; clicks are dispatched by onClick.
     */
    private ImageButton removeItemButton;
    private ImageButton restoreItemButton;
    private ImageButton cancelButton;

    /**
     * Title filter used by queryCards; refreshList sets it together with mode, so it is non-empty
     * only in SEARCH mode.
     */
    String searchText;

    int selectedIndex = -1;

    private boolean loaded = false;

    private long lastUpdate = 0;

    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Subscription of the current load; disposed in onDestroy and again by onCardsLoaded once the
     * result has been handled.
     */
    Disposable loadTask;
    /**
     * Database _id of each listed card, indexed by list position. It is sized to the cursor count,
     * so when a row fails to load the trailing slots stay null and items is shorter than the
     * array.
     */
    Integer[] rowIds;

    /**
     * This array and the ones below hold the other columns of the same rows, at the same index as
     * rowIds.
     */
    String[] cardCodes;

    String[] cardTitles;

    String[] favoriteFlags;

    String[] registerDates;

    String[] updateDates;

    String[] viewDates;

    String[] useFlags;

    int[] intIds;

    /**
     * Created on the main looper in onResume and forwards every message to onWorkerMessage.
     */
    private Handler handler;

    ListView listView;

    /**
     * Raw list of TrashCardItem rebuilt by each queryCards call; onCardsLoaded may append the
     * no-items placeholder, and the remove-all dialog walks its size.
     */
    ArrayList items;

    String[] navItems;

    SharedPreferences preferences;

    /**
     * Number of rows the cursor returned. onCardsLoaded checks this, not items.size(), to choose
     * between the real list and the placeholder.
     */
    int rowCount;

    private FirebaseAnalytics analytics;

    /**
     * Sort key read from PREFERENCE_SORT (default "S1") in refreshList before each load and turned
     * into an ORDER BY clause by MiscUtils.getSortOrder.
     */
    String sortOrder;
    /**
     * Read from PREFERENCE_TOAST (default true) in onStart; it gates the confirmation and cancel
     * toasts.
     */
    boolean showToast;

    InputMethodManager inputMethodManager;

    /**
     * Boxed list positions of checked rows. Each TrashAdapter constructor replaces it with a new
     * empty list, so it is null until the first adapter exists and is emptied on every load.
     */
    ArrayList selectedPositions;

    /**
     * Set in refreshList and onCardsLoaded to log how long a load took, in milliseconds.
     */
    long startTime = 0;
    long endTime = 0;

    /**
     * Either "SEARCH" or "LIST", set by refreshList.
     */
    private String mode;

/**
 * Gets the analytics, input and preference services once. setHasOptionsMenu is required before the
 * fragment receives onCreateOptionsMenu.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onCreate()");
    super.onCreate(savedInstanceState);

    analytics = FirebaseAnalytics.getInstance(getActivity());

    // Add this line in whichever fragment you have a menu.
    setHasOptionsMenu(true);

    inputMethodManager = (InputMethodManager)getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);

    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

    navItems = getResources().getStringArray(R.array.nav_drawer_items);

}

/**
 * Inflated with attachToRoot false, because the fragment manager adds the returned view to the
 * container itself.
 */
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onCreateView()");

    
    return inflater.inflate(R.layout.fragment_trash_box, container, false);
}

@Override
public void onViewCreated(View view, Bundle savedInstanceState) {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onViewCreated()");

    super.onViewCreated(view, savedInstanceState);

}

@Override
public void onSaveInstanceState(Bundle savedInstanceState) {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onSaveInstanceState()");
    super.onSaveInstanceState(savedInstanceState);
}

@Override
public void onDestroyView() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onDestroyView()");
    super.onDestroyView();
}

/**
 * Releases the banner ad. Errors from destroy are swallowed so the rest of the teardown still
 * runs.
 */
@Override
public void onDestroy() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onDestroy()");
    try{
        if(adView!=null)
            adView.destroy();
    } catch(Exception e){}
    // A load still running must not reach this fragment once it is gone.
    if(loadTask!=null)
        loadTask.dispose();

    super.onDestroy();


}

@Override
public void onDetach() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onDetach()");
    super.onDetach();
}

/**
 * Runs on every start, so the buttons, listeners, toast preference and banner are set up again
 * each time. getView() is non-null here because onCreateView has already returned.
 */
@Override
public void onStart() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onStart()");
    super.onStart();

        removeAllButton =  (Button) getView().findViewById(R.id.buttonRemoveAll);
        restoreAllButton = (Button) getView().findViewById(R.id.buttonRestoreAll);
        selectAllButton = (Button) getView().findViewById(R.id.buttonSelectAll);
        deselectAllButton =  (Button) getView().findViewById(R.id.buttonDeselectAll);

        removeItemButton = (ImageButton) getView().findViewById(R.id.buttonRemoveItem);
        restoreItemButton = (ImageButton) getView().findViewById(R.id.buttonRestoreItem);
        cancelButton = (ImageButton) getView().findViewById(R.id.buttonCancel);

        removeAllButton.setOnClickListener(this);
        restoreAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deselectAllButton.setOnClickListener(this);

        removeItemButton.setOnClickListener(this);
        restoreItemButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        showToast = preferences.getBoolean("PREFERENCE_TOAST", true);

        // Initializes the Mobile Ads SDK with an empty completion callback; the banner below is
        // requested without waiting for initialization to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // For test device
        final RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder()
            .setTestDeviceIds(AppConfig.primaryHashes)
            .build();
        // Devices listed in AppConfig.primaryHashes receive test ads instead of live ones.
        MobileAds.setRequestConfiguration(requestConfiguration);



        adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);

        // Posted so it runs after the container has been laid out, which lets computeAdSize read a
        // real width; a failure only leaves the ad out.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                adContainer.setVisibility(View.VISIBLE);
                try {
                    loadBannerAd();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
}

@Override
public void onStop() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onStop()");
    super.onStop();
}

/**
 * Saves the scroll state that onCardsLoaded restores after the reload started by the next
 * onResume. Errors, such as a missing list view, are ignored.
 */
@Override
public void onPause() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onPause()");

    try {
        listPosition = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // The offset is the first visible row's top measured from the list padding, in pixels, and
        // is negative when the row is partly scrolled off. For example, if row 12 is first visible
        // and its top is 30 px above the padding, the result is listPosition 12 and listOffset
        // -30.
        listOffset = (v == null) ? 0 : v.getTop() - getListView().getPaddingTop();
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "onPause() listviewPositionIndex, listviewPositionTop : " + listPosition + ", " + listOffset);
    } catch (Exception e) {

    }
    try {
        if(adView!=null)
            adView.pause();
    } catch(Exception e){}

    super.onPause();
}

/**
 * Marks this screen in MainActivity's drawer; if the host is another activity, the
 * ClassCastException is caught and printed. The list is then reloaded on every resume, so database
 * changes made while the fragment was away show up, and any earlier search is dropped.
 */
@Override
public void onResume() {
    Logger.logInfo("TrashBoxFragment", "SmartPassword", "onResume()");

    super.onResume();

    // Draw menu update
    try {
        ((MainActivity) getActivity()).selectDrawerTitle(8);
        ((MainActivity) getActivity()).setNavigationItemChecked(5);
    } catch (Exception e) {
        e.printStackTrace();
    }

    // Empty arguments select LIST mode and clear searchText before the load starts.
    refreshList( "" ,  "");

    // Main-thread handler; only message code 502 has an effect, through onWorkerMessage.
    handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            onWorkerMessage(message);
        }
    };

    // Logs a VIEW_ITEM analytics event that names this screen.
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#TrashBoxFragment");
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TrashBoxFragment");
    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

    // Resume Adview
    try {
        if(adView!=null)
            adView.resume();
    } catch(Exception e){}
}

    /**
     * Shows a progress dialog, runs queryCards on an io thread and hands the result to
     * onCardsLoaded on the main thread, which dismisses the dialog.
     */
    private void loadCards(final String strMode) {
        try {
            Logger.logInfo("TrashBoxFragment", "SmartPassword",
                "BackgroundTask() onPreExecute");

            // The callback captures this dialog instance so that onCardsLoaded dismisses exactly
            // the one shown here.
            final ProgressDialog indeterminate = MiscUtils.createProgressDialog(getActivity());
            try {
                indeterminate.show();
            } catch (InflateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stored so that onDestroy can stop a load still in flight and onCardsLoaded can
            // dispose it when it finishes.
            loadTask = Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return queryCards();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aBoolean -> onCardsLoaded(indeterminate, aBoolean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize computeAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
        adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp and truncates the result. Example: a 1080 px container at density
        // 2.75 gives 392.7, which becomes 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // The anchored adaptive size chooses a banner height that suits this width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Only code 502 is handled, and its obj must be a TrashCardItem or the cast fails. Other codes are
     * ignored.
     */
    private void onWorkerMessage(Message message) {
        switch (message.what) {
        case 502: {
            refreshAdapter((TrashCardItem) message.obj);
            break;
        }
        default:
            break;
        }
    }

    /**
     * strSearch01 must be non-null; strSearch02 is read only when strSearch01 is "SEARCH", and it
     * must then be non-null. Example: ("SEARCH", "bank") sets SEARCH mode with searchText "bank"
     * and shows it in a toast, while ("SEARCH", "") falls back to LIST with an empty filter. The
     * sort preference is read again here, so each load uses the current setting.
     */
    public void refreshList(String strSearch01 , String strSearch02){
        startTime = System.currentTimeMillis();
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "refreshList() mStart01");

        sortOrder = preferences.getString("PREFERENCE_SORT", "S1");

        Logger.logInfo("TrashBoxFragment", "SmartPassword",
            "refreshList() - strSearch01, strSearch02 : " + strSearch01 + ", " + strSearch02);


        if (strSearch01.equals("SEARCH") && strSearch02.length() > 0) {
            mode = strSearch01;
            searchText = strSearch02;
            Toast.makeText(getActivity(), searchText, Toast.LENGTH_SHORT).show();
        } else {
            mode = "LIST";
            searchText = "";
        }

        // The dialogs later call refreshList(mode, searchText), which passes this same state back
        // in and so keeps the current filter after a restore or delete.
        loadCards("get");

    }

    /**
     * Dispatches the panel and bulk buttons bound in onStart. Select, deselect and cancel all read
     * listView, so they need a finished load first.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.buttonSelectAll:
                selectAll();
                break;
            case R.id.buttonDeselectAll:
                deselectAll();
                break;
            case R.id.buttonRestoreAll:
                showRestoreAllDialog();
                break;
            case R.id.buttonRemoveAll:
                showRemoveAllDialog();
                break;
            case R.id.buttonRestoreItem:
                showRestoreSelectedDialog();
                break;
            case R.id.buttonRemoveItem:
                showRemoveSelectedDialog();
                break;
            case R.id.buttonCancel:
                // Unchecks the on-screen rows through their listeners, then empties the selection
                // and hides the panel, as deselectAll does but without its toast.
                int sels = listView.getCount();

                Logger.logInfo("TrashBoxFragment", "SmartPassword", "buttonCancel sels :" + sels);
                for (int k=0; k<sels; k++){
                    try {
                        View view = listView.getChildAt(k);
                        CheckBox check01 = (CheckBox)view.findViewById(R.id.check01);
                        Logger.logInfo("TrashBoxFragment", "SmartPassword", "here :" + k);
                        check01.setChecked(false);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                selectedPositions.clear();
                updateButtonPanel(1);
            default:
                break;

        }
    }



/**
 * Adds only the share item, id 1008, to the menu here.
 */
@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    menu.add(0, 1008, 0,
        MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
    
}

    /**
     * Id 1007 opens SmartAppsActivity and 1008 shares the app. super is called for every item, and
     * its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 1007) {
            Intent intent = new Intent(getActivity(), SmartAppsActivity.class);
        startActivity(intent);
        } else if (itemId == 1008) {
            AppLauncher.shareApp(getActivity());
        }

    return super.onOptionsItemSelected(item);
}

    /**
     * s = 1 hides the check_menu panel and s = 2 shows it, each with its footer animation; any
     * other value does nothing. Because of the visibility checks, a repeated call in the same
     * direction does not replay the animation.
     */
    public void updateButtonPanel(int s) {
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "buttonPanelSelect(s) : " + s);
        if (s == 1) {
            LinearLayout select_menu = (LinearLayout) getView().findViewById(R.id.check_menu);
            if (select_menu.getVisibility() != View.GONE) {
                select_menu.setVisibility(View.GONE);
                Animation animationDisappear = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.footer_disappear);
                select_menu.startAnimation(animationDisappear);
            }
        } else if (s == 2) {
            LinearLayout select_menu = (LinearLayout) getView().findViewById(R.id.check_menu);
            if (select_menu.getVisibility() == View.GONE) {
                select_menu.setVisibility(View.VISIBLE);
                Animation animationAppear = AnimationUtils.loadAnimation(
                        getActivity(), R.anim.footer_appear);
                select_menu.startAnimation(animationAppear);
            }
        }
    }

/**
 * Adapter over the list built by queryCards, or over the placeholder list. Positions double as
 * item ids and match the indexes of rowIds and selectedPositions.
 */
@SuppressLint("NewApi")
private class TrashAdapter extends BaseAdapter {
    private ArrayList items;

    public TrashAdapter(Context context, int textViewResourceId, ArrayList items) {
        this.items = items;
        // Every new adapter starts with an empty selection. onCardsLoaded relies on this to hide
        // the panel after a load.
        selectedPositions = new ArrayList();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final TrashCardItem item = (TrashCardItem) items.get(position);
        if (item != null) {

            // Layout 안의 모든 컨트롤들을 로딩한다.
            TrashCardViewHolder inflateHolder = null;
            // View holder pattern: a newly inflated row caches its title, date and checkbox views
            // in its tag, and a recycled row reads them back.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.fragment_trash_box_items, null);

                inflateHolder = new TrashCardViewHolder();
                inflateHolder.title = (TextView) convertView
                        .findViewById(R.id.textTitle);
                inflateHolder.date = (TextView) convertView
                        .findViewById(R.id.textDate);
                inflateHolder.check = (CheckBox) convertView
                        .findViewById(R.id.check01);
                convertView.setTag(inflateHolder);
            } else {
                inflateHolder = (TrashCardViewHolder) convertView.getTag();
            }

            inflateHolder.background = (LinearLayout) convertView.findViewById(R.id.listBackgroundColor);

            // Layout에서 받아온 data를 해당 컨트롤에 설정한다.
            CheckBox cBox = (CheckBox) convertView.findViewById(R.id.check01);

            if (cBox != null) {
                // The listener is replaced before the setChecked call below, so restoring this
                // row's state runs the listener for this position. Otherwise a recycled view's old
                // listener would add or remove the position it was last bound to.
                cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Unchecking removes the first matching position. Checking adds the
                        // position unless it is already present; in that case the method returns
                        // early and the panel is left unchanged.
                        if (!isChecked) {
                            for (int j = 0; j < selectedPositions.size(); j++) {
                                int intPos = (Integer) selectedPositions
                                        .get(j);

                                if (intPos == position) {
                                    selectedPositions.remove(j);
                                    break;
                                }
                            }
                        } else {
                            for (int j = 0; j < selectedPositions
                                    .size(); j++) {
                                int intPos = (Integer) selectedPositions
                                        .get(j);

                                // already selected: nothing to update
                                if (intPos == position) {
                                    return;
                                }
                            }
                            selectedPositions.add(position);
                        }

                        // The panel follows the selection size: it is shown for one or more
                        // checked rows and hidden for none.
                        if (selectedPositions.size() > 0) {
                            updateButtonPanel(2);
                        } else {
                            updateButtonPanel(1);
                        }
                    }
                });

                // Restores the checkbox from selectedPositions, because a recycled view can still
                // carry another row's checked state.
                boolean inside = false;
                for (int j = 0; j < selectedPositions.size(); j++) {
                    int intPos = (Integer) selectedPositions.get(j);

                    if (intPos == position) {
                        inside = true;
                        break;
                    }
                }
                if (inside == true) {
                    cBox.setChecked(true);
                } else {
                    cBox.setChecked(false);
                }
            }


            TextView title = inflateHolder.title;
            if (title != null) {
                if (item.getTitle() == "NULL") {
                    title.setText(getString(R.string.text_no_items));
                    title.setSingleLine();
                    title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    title.setSelected(true);
                    inflateHolder.check.setVisibility(View.GONE);
                } else {
                    title.setText(item.getTitle());
                }
            }

            TextView date = inflateHolder.date;
            if (date != null) {

                String inputDate;
                // The date is stored as seconds since the epoch, so it is multiplied by 1000L as a
                // long before the Date is built. Example: "86400" becomes 86,400,000 ms, one day
                // after the epoch. An empty date skips this step and leaves the text as it is.
                if(item.getDate().length()>0){
                    inputDate = item.getDate();
                    Date updateDate = new Date(Integer.parseInt(inputDate) * 1000L);
                    date.setText(""+ DateFormatUtils.formatDate(getActivity(),updateDate));
                }

            }



            // Rows with a negative id show only the title, allowed to wrap onto several lines,
            // with no date and no checkbox.
            if (item.getId() < 0) {
                inflateHolder.date.setVisibility(View.GONE);
                inflateHolder.check.setVisibility(View.GONE);

                title.setSingleLine(false);
            }
        }

        return convertView;
    }

    /**
     * The count includes the placeholder, so an empty trash still reports one row.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the card's title rather than the item itself, as the String return type declares.
     */
    @Override
    public String getItem(int position) {
        return ((TrashCardItem) items.get(position)).getTitle();
    }

    /**
     * The position serves as the id; the database id is kept in rowIds.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}

/**
 * Replaced on every load by onCardsLoaded.
 */
TrashAdapter adapter = null;

private Button removeAllButton;
private Button restoreAllButton;
private Button selectAllButton;
private Button deselectAllButton;

/**
 * Scroll state saved in onPause and restored in onCardsLoaded: listPosition is the first visible
 * row and listOffset its top in pixels.
 */
int listPosition = 0;
int listOffset = 0;

/**
 * Opens the tapped card in ViewCardActivity, using rowIds to turn the list position into its
 * database id, and sends 4 as INTENT_REFER. On the placeholder row rowIds is empty, so the lookup
 * throws, the exception is caught, and nothing opens.
 */
private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int appPosition,
                            long id)
    {
        Logger.logDebug("TrashBoxFragment", "SmartPassword", "appPosition:" + appPosition);
        try {
            int rowId = rowIds[appPosition];
            Logger.logDebug("TrashBoxFragment", "SmartPassword",
                "position:" + appPosition + ",getRowid:" + rowId);

                        Intent intent = new Intent(getActivity(), ViewCardActivity.class);
                        intent.putExtra("INTENT_CARD_ID", rowId);
                        intent.putExtra("INTENT_REFER", 4);
                        MiscUtils.startActivitySafely(getActivity(), intent);


        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

};

/**
 * Ignores the item and asks the current adapter, if one is set, to redraw from its list.
 */
private void refreshAdapter(TrashCardItem item) {
    if (getListAdapter() != null) {
        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
    }

}
    
   /**
    * Runs on an io thread. It rebuilds items and the parallel arrays from the cards that have
    * CL_USE 'N' and a non-empty CT_CODE, filtered by title when searchText is set. It returns
    * false on every path; failures are reported through errorMessage, and a cursor that was opened
    * is closed in finally.
    */
   @SuppressWarnings("static-access")
   private Boolean queryCards() {
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundTask() doInBackground");
        Cursor mCursor = null;
        try {

            TrashCardItem cardItem = null;
            items = new ArrayList();

            String userWhereClause = "";
            if(searchText!=null && searchText.length()>0){
                // Single quotes are doubled so that the search term stays inside the SQL string
                // literal. Example: O'Neil becomes like '%O''Neil%'.
                userWhereClause = " and CL_TITLE like '%" + searchText.replace("'", "''") + "%' ";

            }

            Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundJob whereClase : " + userWhereClause);

            // Adding _id asc after the chosen sort gives rows with equal sort keys a fixed order,
            // so their list positions stay consistent between loads.
            String strsql = " select  a._id, a.CT_CODE, a.CL_TITLE, a.CL_FAVORITE, " +
                            "a.CL_REGDATE, a.CL_UPDATE, a.CL_VIEWDATE, a.CL_USE  " +
                            "from TB_CARD_LIST a  " +
                            "where a.CT_CODE != ''  and a.CL_USE = 'N' " + userWhereClause + " order by "
                    + MiscUtils.getSortOrder(sortOrder) + ", _id asc  ";
            Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundJob sql :" + strsql);

            mCursor = DbManager.getInstance(getActivity()).fetchRawQuery("TrashBoxFragment", strsql, null);

            rowCount = mCursor.getCount();

            Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());
            mCursor.moveToFirst();

            int x = 0;
            rowIds = new Integer[rowCount];
            cardCodes = new String[rowCount];
            cardTitles = new String[rowCount];
            favoriteFlags = new String[rowCount];
            registerDates = new String[rowCount];
            updateDates = new String[rowCount];
            viewDates = new String[rowCount];
            useFlags = new String[rowCount];
            intIds = new int[rowCount];
            Drawable imgHeader;



            // A single header drawable is loaded once and shared by every item.
            imgHeader = ContextCompat.getDrawable(getActivity(),  R.drawable.ic_add_box_black_48dp);

            // Loop for data
            while (!mCursor.isAfterLast()) {
                // a row that fails to load is skipped
                try {
                    // x advances only after a row has been fully read and added. A failing row's
                    // slot is therefore overwritten by the next row, and items index i still
                    // matches rowIds[i].
                    rowIds[x] = mCursor.getInt(0);
                    cardCodes[x] = mCursor.getString(1);
                    cardTitles[x] = mCursor.getString(2);
                    favoriteFlags[x] = mCursor.getString(3);
                    registerDates[x] = mCursor.getString(4);
                    updateDates[x] = mCursor.getString(5);
                    viewDates[x] = mCursor.getString(6);
                    useFlags[x] = mCursor.getString(7);




                    intIds = new int[rowCount];

                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                        "BackgroundJob doInBackground() alarm - db_ID, dbCode, dbTitle, dbRegdate, dbUpdate, dbUse,"
                                + " dbIsFavorite :" + rowIds[x] + ", " + cardCodes[x] + ", "
                                + cardTitles[x] + ", " + registerDates[x] + ", " + updateDates[x]
                                + ", " + viewDates[x] + ", " + useFlags[x] + ", " + favoriteFlags[x]);

                        cardItem = new TrashCardItem(cardCodes[x], cardTitles[x], registerDates[x], updateDates[x], viewDates[x],
                            imgHeader, 0,  rowIds[x], favoriteFlags[x]);
                        items.add(cardItem);



                    x++;
                } catch (Exception e) {
                }

                // goto next record
                mCursor.moveToNext();
            }

            return false;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            return false;
        } finally {
            if (mCursor != null) mCursor.close();
        }

    }

   /**
    * Runs on the main thread after queryCards. It reports and clears any error, sets a new
    * adapter, hides the panel, wires the row click listener, restores the saved scroll position,
    * logs the load time and dismisses the progress dialog.
    */
   private void onCardsLoaded(final ProgressDialog indeterminate, Boolean aBoolean) {

        if (errorMessage != null) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            errorMessage = null;
        }

        try {

            // rowCount is the cursor count, so the placeholder is used only when the query matched
            // no rows. In both modes the placeholder carries the no-items text, empty strings and
            // -1 in its numeric fields.
            if (rowCount > 0) {
                adapter = new TrashAdapter(getActivity(), R.layout.fragment_trash_box, items);
                setListAdapter(adapter);
            } else {
                if (mode.equals("SEARCH")){
                    // Insert empty message
                    TrashCardItem cardItem = null;
                    cardItem = new TrashCardItem("", getString(R.string.text_no_items), "", "", "", null,
                            -1, -1, "N");
                    items.add(cardItem);
                    adapter = new TrashAdapter(getActivity(), R.layout.fragment_trash_box, items);
                    setListAdapter(adapter);
                } else {
                    TrashCardItem cardItem = null;
                    // Insert empty message
                    cardItem = new TrashCardItem("", getString(R.string.text_no_items), "", "", "", null,
                            -1, -1, "N");
                    items.add(cardItem);
                    adapter = new TrashAdapter(getActivity(), R.layout.fragment_trash_box, items);
                    setListAdapter(adapter);
                }



            }

            // Every branch above creates a TrashAdapter, whose constructor empties
            // selectedPositions, so after a normal load this check hides the panel.
            if (selectedPositions.size()<1){
                // 1st = hide selectMenu
                updateButtonPanel(1);
            }

            // listView is first set here, which is why the click handlers that read it need at
            // least one finished load.
            listView = getListView();
            listView.setOnItemClickListener(itemClickListener);

            try {
                Logger.logInfo("TrashBoxFragment", "SmartPassword", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listPosition + "," + listOffset);
                // The saved position is restored only when the first visible row was above 0;
                // otherwise the new list opens at the top.
                if (listPosition > 0) {
                    getListView().setSelectionFromTop(listPosition, listOffset);
                }
            } catch (Exception e) {
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        endTime = System.currentTimeMillis();
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundJob onPostExecute() mEnd01");
        // Elapsed time since refreshList, logged in seconds. Example: 1250 ms is logged as 1.25.
        long elapsedTime = endTime - startTime;
        String elapsedTimeMsg = "LOADING TIME : " + (double) elapsedTime / 1000;
        Logger.logInfo("TrashBoxFragment", "SmartPassword", "BackgroundJob onPostExecute() " + elapsedTimeMsg);
        try {
            indeterminate.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // loadTask is already set at this point: loadCards runs on the main thread and the result
        // is posted back to it, so this callback runs only after subscribe has returned.
        loadTask.dispose();
    }

    /**
     * Destroys any earlier banner, because onStart can run this more than once. It then adds a new
     * AdView to the emptied container, sizes it with computeAdSize and requests an ad; any error
     * is swallowed and leaves no banner.
     */
    private void loadBannerAd() {
        try {
            if(adView!=null)
                adView.destroy();
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            adContainer.removeAllViews();
            adContainer.addView(adView);
            AdSize adSize = computeAdSize();
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        } catch (Exception e) {

        }


    }

    /**
     * Asks for confirmation, then deletes every card in the loaded list. In SEARCH mode that means
     * only the matching cards, because the loop walks items and rowIds from the last load.
     */
    private void showRemoveAllDialog(){

        Logger.logInfo("TrashBoxFragment", "TrashBoxFragment", "removeAllFromTrashDialog() sels : ");

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_delete_grey_24dp)
                    .setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_all_detail)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For each card, the TB_CARD_LIST row and its TB_CARD_ITEMS and
                            // TB_CARD_LOGS rows (matched by CL_ID) are deleted, each as a separate
                            // statement. A failure on one card is printed and the loop moves on.
                            // When only the placeholder is listed, rowIds is empty, so the single
                            // pass throws and the exception is caught.
                            int invCount = items.size();

                            for (int i = 0; i < invCount; i++) {
                                try {

                                    int db_ID = rowIds[i];

                                    String whereClause1 = "delete from TB_CARD_LIST where _id =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause1);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword", "deleteItem() - TB_CARD_LIST _ID : ");

                                    String whereClause2 = "delete from TB_CARD_ITEMS where CL_ID =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause2);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                            "deleteItem() - TB_CARD_ITEMS CL_ID : " + db_ID);

                                    String whereClause3 = "delete from TB_CARD_LOGS where CL_ID =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause3);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                            "deleteItem() - TB_CARD_LOGS CL_ID : " + db_ID);






                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }


                            // Reloads with the same mode and filter, which also gives the list a
                            // fresh, empty selection.
                            refreshList(mode, searchText);

                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel shows a toast only when toasts are enabled.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (showToast) {
                                        Toast.makeText(getActivity(),
                                                R.string.toast_cancel, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create().show();
    }


    /**
     * Unlike the remove-all dialog, this runs one UPDATE over every card with CL_USE 'N', ignoring
     * any search filter, and sets CL_UPDATE to the current time in seconds.
     */
    private void showRestoreAllDialog(){

        Logger.logInfo("TrashBoxFragment", "TrashBoxFragment", "removeAllFromTrashDialog() sels : ");

        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_action_sync)
                .setTitle(R.string.dialog_restore_title).setMessage(R.string.dialog_restore_all_detail)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds since the epoch, the unit getView expects when it multiplies the
                        // stored date by 1000.
                        long currentDate = System.currentTimeMillis() / 1000;

                        try {

                            String strSql01 = " update TB_CARD_LIST set CL_USE = 'Y' , CL_UPDATE = "
                                    + currentDate + "  where CL_USE = 'N';";
                            DbManager.getInstance(getActivity()).runSql("TrashBoxFragment" , strSql01);
                            Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                    "restoreAllFromTrashDialog() - TB_CARD_LIST updated");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // This toast is shown whether or not showToast is set.
                        Toast.makeText(getActivity(), R.string.toast_request_complete, Toast.LENGTH_SHORT).show();
                        refreshList(mode, searchText);
                    }
                }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (showToast) {
                            Toast.makeText(getActivity(),
                                    R.string.toast_cancel, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create().show();
    }

    /**
     * With nothing selected, only a toast is shown. Otherwise the count is taken now, and on OK
     * each selected position is mapped through rowIds and its card is deleted from the three
     * tables, as in the remove-all dialog.
     */
    private void showRemoveSelectedDialog(){
        int sels = selectedPositions.size();
        Logger.logInfo("TrashBoxFragment", "TrashBoxFragment",
                "deleteSelectDialog() sels : " + sels);
        if (sels==0) {
            Toast.makeText(getActivity(), R.string.toast_no_app_selected,
                    Toast.LENGTH_SHORT).show();
        } else {

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_delete_grey_24dp)
                    .setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_detail)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < sels; i++) {
                                int itemPosition;
                                try {

                                    // A position past the end of rowIds throws here and is skipped
                                    // with continue, before any delete runs.
                                    itemPosition = (Integer) selectedPositions.get(i);
                                    Logger.logInfo("TrashBoxFragment", "TrashBoxFragment",
                                            "deleteSelectDialog() itemPosition : " + itemPosition);
                                    Logger.logInfo("TrashBoxFragment", "TrashBoxFragment",
                                            "db_ID[" + itemPosition + "] : " + rowIds[itemPosition]);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                try {

                                    int db_ID = rowIds[itemPosition];

                                    String whereClause1 = "delete from TB_CARD_LIST where _id =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause1);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword", "deleteItem() - TB_CARD_LIST _ID : ");

                                    String whereClause2 = "delete from TB_CARD_ITEMS where CL_ID =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause2);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                            "deleteItem() - TB_CARD_ITEMS CL_ID : " + db_ID);

                                    String whereClause3 = "delete from TB_CARD_LOGS where CL_ID =" + db_ID + " ";
                                    DbManager.getInstance(getActivity()).runRawQuery("TrashBoxFragment" , whereClause3);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                            "deleteItem() - TB_CARD_LOGS CL_ID : " + db_ID);






                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            if (showToast) {
                                Toast.makeText(getActivity(),
                                        R.string.toast_clear_selected_items, Toast.LENGTH_SHORT).show();
                            }

                            refreshList(mode, searchText);

                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (showToast) {
                                        Toast.makeText(getActivity(),
                                                R.string.toast_cancel, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create().show();
        }
    }

    /**
     * Same flow as showRemoveSelectedDialog, except that each selected card gets CL_USE 'Y' and a
     * CL_UPDATE of the current time in seconds, so it leaves the list at the reload.
     */
    private void showRestoreSelectedDialog(){
        int sels = selectedPositions.size();
        Logger.logInfo("TrashBoxFragment", "TrashBoxFragment", "deleteSelectDialog() sels : " + sels);
        if (sels==0) {
            Toast.makeText(getActivity(), R.string.toast_no_app_selected,
                    Toast.LENGTH_SHORT).show();
        } else {

            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.ic_action_sync)
                    .setTitle(R.string.dialog_restore_title).setMessage(R.string.dialog_restore_detail)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < sels; i++) {
                                int itemPosition;
                                long currentDate;
                                try {

                                    itemPosition = (Integer) selectedPositions.get(i);
                                    Logger.logInfo("TrashBoxFragment", "TrashBoxFragment",
                                            "deleteSelectDialog() itemPosition : " + itemPosition);
                                    Logger.logInfo("TrashBoxFragment", "TrashBoxFragment",
                                            "db_id[" + itemPosition + "] : " + rowIds[itemPosition]);

                                    currentDate = System.currentTimeMillis() / 1000;

                                    // Negative positions are skipped before any update is
                                    // attempted.
                                    if (itemPosition < 0) {
                                        continue;
                                    }
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                try {

                                    String strSql01 = " update TB_CARD_LIST set CL_USE = 'Y' , CL_UPDATE = "
                                            + currentDate + "  where _id = " + rowIds[itemPosition] + ";";
                                    DbManager.getInstance(getActivity()).runSql("TrashBoxFragment" , strSql01);
                                    Logger.logInfo("TrashBoxFragment", "SmartPassword",
                                            "saveCard() - TB_CARD_LIST updated - db_ID[itemPosition] : "
                                                    + rowIds[itemPosition]);





                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            if (showToast) {
                                Toast.makeText(getActivity(),
                                        R.string.toast_request_complete, Toast.LENGTH_SHORT).show();
                            }

                            refreshList(mode, searchText);

                        }
                    }).setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (showToast) {
                                        Toast.makeText(getActivity(),
                                                R.string.toast_cancel, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).create().show();
        }
    }

    public void selectAll(){
        int sels = listView.getCount();

        Logger.logInfo("TrashBoxFragment", "SmartPassword", "setNoteSelectAll() sels :" + sels);

        // getChildAt counts only laid-out rows, starting at the first visible one, and returns
        // null for the rest. The caught NullPointerException skips those, so only on-screen rows
        // get checked here. Each setChecked goes through the row's listener, which updates
        // selectedPositions and the panel; the rows off screen are then added by position.
        for (int i=0; i<sels; i++){
            try {
                View v = listView.getChildAt(i);

                CheckBox check01 = (CheckBox)v.findViewById(R.id.check01);

                Logger.logInfo("TrashBoxFragment", "SmartPassword", "here :" + i);
                check01.setChecked(true);

            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        // Adds each position from 0 to count-1 that the listeners have not already added, so every
        // position appears exactly once.
        for (int i=0; i<sels; i++){
            if (!selectedPositions.contains(i)) selectedPositions.add(i);
        }

        if (showToast){
            Toast.makeText(getActivity(), R.string.toast_select_all, Toast.LENGTH_SHORT).show();
        }

    }

    public void deselectAll(){
        int sels = listView.getCount();

        Logger.logInfo("TrashBoxFragment", "SmartPassword", "setNoteUnSelectAll() sels :" + sels);

        // As in selectAll, only on-screen rows are unchecked here, and each change goes through
        // that row's listener; the rows off screen are then dropped and the panel hidden.
        for (int i=0; i<sels; i++){
            try {
                View v = listView.getChildAt(i);
                CheckBox check01 = (CheckBox)v.findViewById(R.id.check01);
                Logger.logInfo("TrashBoxFragment", "SmartPassword", "here :" + i);
                check01.setChecked(false);


            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        selectedPositions.clear();
        updateButtonPanel(1);

        if (showToast){
            Toast.makeText(getActivity(), R.string.toast_unselect_all, Toast.LENGTH_SHORT).show();
        }

    }



    }
