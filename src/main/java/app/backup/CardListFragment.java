/*
 * Shows the user's stored cards as a scrollable list and lets them open, favorite, sort and
 * bulk-hide them. Each onStart seeds the template tables on first run, then calls refreshList,
 * which reads preferences and starts an RxJava load. The load queries TB_CARD_LIST on an io
 * thread, fills parallel arrays and a CardItem list, and hands them to onCardsLoaded on the main
 * thread, which installs a CardAdapter and restores the scroll position saved in onPause. Menu
 * actions write preferences or the database and then reload the same way. An adaptive banner ad
 * sits below the list.
 */
package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.EditCardActivity;
import com.tordaro.smartpassword.activity.SmartAppsActivity;
import com.tordaro.smartpassword.activity.TemplatesDialogActivity;
import com.tordaro.smartpassword.activity.ViewCardActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.schedulers.Schedulers;
import data.DefaultDataProvider;
import app.db.DbManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import model.CardItem;
import model.CardViewHolder;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.CryptoUtil;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;
import app.util.NotificationHelper;

public class CardListFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * TAG and APP_TAG are passed together to every Logger call in this class.
	 */
	private static final String TAG = "CardListFragment";
	private static final String APP_TAG = "SmartPassword";

	/**
	 * Static, so every instance of this fragment shares it. The background load sets it to the
	 * cursor row count, and onCardsLoaded reads it to choose between the real list and the
	 * placeholder row.
	 */
	static int rowCount;
	/**
	 * Set from the activity's application context in onCreate, together with the instance field
	 * context.
	 */
	static Context appContext;
	Context context = null;
	SharedPreferences prefs;
	boolean firstRun;

	public String title;

    String searchQuery;

    private FirebaseAnalytics analytics;

	/**
	 * Raw list of CardItem built fresh by each load. The adapter keeps the same reference, so list
	 * position p is also the index into dbIds and the other arrays.
	 */
	ArrayList cards;
    /**
     * Recycled before it is obtained again in onStart, so repeated starts do not keep old
     * TypedArrays.
     */
    TypedArray cardIcons;
    /**
     * cardTints, knownCardCodes, cardNames and cardIcons are parallel resource arrays, all indexed
     * by the value indexOfCardCode returns.
     */
    public int[] cardTints;
    public String[] knownCardCodes;
    public String[] cardNames;
    /**
     * Milliseconds. The start is stamped in refreshList and the end in onCardsLoaded, only to log
     * the load time.
     */
    long loadStartTime = 0, loadEndTime = 0;
    /**
     * Holds the running load subscription until onCardsLoaded disposes it.
     */
    Disposable taskLoadCards;
	SwipeRefreshLayout swipeLayout;
    LinearLayout mainLayout;
	ListView listView;

	CardAdapter myAdapter = null;
    /**
     * Written in onPause and applied after the next load, so returning to the list keeps its
     * place.
     */
    int savedPosition = 0, savedOffset = 0;
    /**
     * Marker that keeps the direct-edit launch in onStart from repeating.
     */
    int requestCode = 0;

	/**
	 * One slot per cursor row, filled on the io thread. The item click listener reads dbIds by
	 * list position.
	 */
	Integer[] dbIds;
	String[] cardCodes, titles, favorites, regDates, updateDates, viewDates, useFlags;
    int[] rowFlags;
	/**
	 * Preference code from "S1" to "S10". MiscUtils.getSortOrder turns it into the ORDER BY
	 * expression.
	 */
	String sortOrder;
	boolean autoBackup;
	/**
	 * Read by CardAdapter.getView to hide or show the title bar and date lines.
	 */
	boolean simpleView;
    /**
     * Stored date-format choice from "0" to "3". It only picks the pre-selected radio item in
     * showDateFormatDialog.
     */
    String dateFormat;

    InputMethodManager inputMethods;


	private FrameLayout adContainer;
	private AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, APP_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked.
		setHasOptionsMenu(true);
		
		// Intents and toasts use the application context, which outlives the hosting activity.
		context = getActivity().getApplicationContext();
        appContext = getActivity().getApplicationContext();

        inputMethods = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		// Read again in onStart, which is where the value actually decides whether seeding runs.
		firstRun = prefs.getBoolean("PREFERENCE_APP_FIRST_RUN", true);

		analytics = FirebaseAnalytics.getInstance(getActivity());

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo(TAG, APP_TAG, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public void onStart() {
        Logger.logInfo(TAG, APP_TAG, "onStart()");
		super.onStart();


        try {
            Bundle args = getArguments();
            // A present bundle without the key gives 0, which also skips the direct edit.
            int directEditDbId = args.getInt("DIRECT_EDIT_DBID");

            Logger.logInfo(TAG, APP_TAG, "onStart() - directEditDbId : " + directEditDbId);
            Logger.logInfo(TAG, APP_TAG, "onStart() - directEditDbId mRequestCode : " + requestCode);
            // This runs on every onStart. A positive DIRECT_EDIT_DBID opens the editor once:
            // requestCode is then set to 3789, so later starts skip it. Missing arguments throw
            // and are caught, so nothing opens.
            if( directEditDbId > 0 &&  ! (requestCode == 3789) ) {

                Intent intent = new Intent(context, EditCardActivity.class);
                intent.putExtra("INTENT_CARD_ID", directEditDbId);
                // Same extra value that openCardView passes to the viewer.
                intent.putExtra("INTENT_REFER", 1);
                startActivity(intent);
                requestCode = 3789;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }


		// Views are looked up on every start. getView() is the layout returned by onCreateView.
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        swipeLayout.setOnRefreshListener(this);

        mainLayout = (LinearLayout) getView().findViewById(R.id.main_layout);
        mainLayout.setBackgroundResource(R.drawable.content_bg_01);

        // All four resource arrays are read together, so an icon, tint and name share one index
        // per card code.
        knownCardCodes	= getResources().getStringArray(R.array.array_card_code);
        cardNames	= getResources().getStringArray(R.array.array_card_name);
        if (cardIcons != null) cardIcons.recycle();
        cardIcons	= context.getResources().obtainTypedArray(R.array.array_card_icon);
        cardTints	= getResources().getIntArray(R.array.array_card_tint);


        // Seeding runs once: the flag is cleared below even when an insert throws, so a failed
        // seed is not retried on the next start.
        firstRun = prefs.getBoolean("PREFERENCE_APP_FIRST_RUN", true);
        if (firstRun) {
            try {

                // One TB_TEMPLATE_LIST row per template code, twelve codes from 101 to 112 in
                // ascending order.
                String insertQuery = " insert into TB_TEMPLATE_LIST (  ct_code  ) "
                    + " values "
                    + "('101'),"
                    + "('102'),"
                    + "('103'),"
                    + "('104'),"
                    + "('105'),"
                    + "('106'),"
                    + "('107'),"
                    + "('108'),"
                    + "('109'),"
                    + "('110'),"
                    + "('111'),"
                    + "('112') "
                    + " ; ";

                DbManager.getInstance(getActivity()).runSql(TAG, insertQuery);
                Logger.logInfo(TAG, APP_TAG, "insertQuery : " + insertQuery);

                // Each tuple is (ct_id, ct_code, ti_type, ti_name, ti_value, ti_sort). ct_id n
                // pairs with code 100+n, and values go in through CryptoUtil.encrypt. ti_sort
                // rises in steps of 100 from 10100 to fix the field order inside each template.
                // For example, template 4 has eight fields, sorted 10100 to 10800.
                String insertQuery01 = " insert into TB_TEMPLATE_ITEMS (  ct_id, ct_code, ti_type, ti_name, ti_value, ti_sort ) "
                    + " values "

                    + "('1','101','1001','"+"\uc544\uc774\ub514"+"','"+CryptoUtil.encrypt("ID")+"','10100'),"
                    + "('1','101','1002','"+"\ube44\ubc00\ubc88\ud638"+"','"+CryptoUtil.encrypt("Password")+"','10200'),"
                    + "('1','101','1003','"+"URL"+"','"+CryptoUtil.encrypt("http://google.com")+"','10300'),"
                    + "('1','101','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10400'),"

                    + "('2','102','1001','"+"\uc544\uc774\ub514"+"','"+CryptoUtil.encrypt("ID")+"','10100'),"
                    + "('2','102','1002','"+"\ube44\ubc00\ubc88\ud638"+"','"+CryptoUtil.encrypt("Password")+"','10200'),"
                    + "('2','102','1003','"+"URL"+"','"+CryptoUtil.encrypt("http://google.com")+"','10300'),"
                    + "('2','102','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10400'),"

                    + "('3','103','1001','"+"\uc544\uc774\ub514"+"','"+CryptoUtil.encrypt("ID")+"','10100'),"
                    + "('3','103','1002','"+"\ube44\ubc00\ubc88\ud638"+"','"+CryptoUtil.encrypt("Password")+"','10200'),"
                    + "('3','103','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10300'),"

                    + "('4','104','1012','"+"\uc740\ud589"+"','"+CryptoUtil.encrypt("ABC Bank")+"','10100'),"
                    + "('4','104','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('4','104','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10300'),"
                    + "('4','104','1013','"+"\uc720\ud615"+"','"+CryptoUtil.encrypt("Type")+"','10400'),"
                    + "('4','104','1014','"+"SWIFT"+"','"+CryptoUtil.encrypt("1234")+"','10500'),"
                    + "('4','104','1015','"+"IBAN"+"','"+CryptoUtil.encrypt("1234")+"','10600'),"
                    + "('4','104','1016','"+"\uc804\ud654\ubc88\ud638"+"','"+CryptoUtil.encrypt("010-1234-5678")+"','10700'),"
                    + "('4','104','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10800'),"

                    + "('5','105','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10100'),"
                    + "('5','105','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('5','105','1011','"+"\ub9cc\ub8cc\uc77c"+"','"+CryptoUtil.encrypt("2030/04/15")+"','10300'),"
                    + "('5','105','1007','"+"CVV"+"','"+CryptoUtil.encrypt("12345")+"','10400'),"
                    + "('5','105','1008','"+"PIN"+"','"+CryptoUtil.encrypt("12345")+"','10500'),"
                    + "('5','105','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10600'),"

                    + "('6','106','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10100'),"
                    + "('6','106','1016','"+"\uc804\ud654\ubc88\ud638"+"','"+CryptoUtil.encrypt("010-1234-5678")+"','10200'),"
                    + "('6','106','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10300'),"

                    + "('7','107','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10100'),"
                    + "('7','107','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('7','107','1010','"+"\ubc1c\ud589\uc77c"+"','"+CryptoUtil.encrypt("2015/04/15")+"','10300'),"
                    + "('7','107','1011','"+"\ub9cc\ub8cc\uc77c"+"','"+CryptoUtil.encrypt("2025/04/15")+"','10400'),"
                    + "('7','107','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10500'),"

                    + "('8','108','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10100'),"
                    + "('8','108','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('8','108','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10300'),"

                    + "('9','109','1022','"+"\uc774\uba54\uc77c"+"','"+CryptoUtil.encrypt("YourEmail@abcmail.com")+"','10100'),"
                    + "('9','109','1021','"+"\ud0a4"+"','"+CryptoUtil.encrypt("ABCD-1234-EFGH-5678")+"','10200'),"
                    + "('9','109','1003','"+"URL"+"','"+CryptoUtil.encrypt("http://google.com")+"','10300'),"
                    + "('9','109','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10400'),"

                    + "('10','110','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10100'),"
                    + "('10','110','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('10','110','1009','"+"\uc0dd\ub144\uc6d4\uc77c"+"','"+CryptoUtil.encrypt("1985/04/15")+"','10300'),"
                    + "('10','110','1013','"+"\uc720\ud615"+"','"+CryptoUtil.encrypt("Type")+"','10400'),"
                    + "('10','110','1011','"+"\ub9cc\ub8cc\uc77c"+"','"+CryptoUtil.encrypt("2030/04/15")+"','10500'),"
                    + "('10','110','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10600'),"

                    + "('11','111','1005','"+"\uc22b\uc790"+"','"+CryptoUtil.encrypt("12345")+"','10100'),"
                    + "('11','111','1006','"+"\uc774\ub984"+"','"+CryptoUtil.encrypt("Your Name")+"','10200'),"
                    + "('11','111','1009','"+"\uc0dd\ub144\uc6d4\uc77c"+"','"+CryptoUtil.encrypt("1985/04/15")+"','10300'),"
                    + "('11','111','1010','"+"\ubc1c\ud589\uc77c"+"','"+CryptoUtil.encrypt("2020/04/15")+"','10400'),"
                    + "('11','111','1011','"+"\ub9cc\ub8cc\uc77c"+"','"+CryptoUtil.encrypt("2030/04/15")+"','10500'),"
                    + "('11','111','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10600'),"

                    + "('12','112','1004','"+"\ub178\ud2b8"+"','"+CryptoUtil.encrypt("Contents\u2026")+"','10100')"
                    +" " + " ; ";

                // Runs only after the template list insert has not thrown, because both calls
                // share one try block.
                DbManager.getInstance(getActivity()).runSql(TAG, insertQuery01);
                Logger.logInfo(TAG, APP_TAG, "insertQuery01 : " + insertQuery01);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PREFERENCE_APP_FIRST_RUN", false);
            // commit writes synchronously, so the flag is stored before the list load starts.
            editor.commit();

        }


		// Reloading on every start also picks up edits made in the activities this fragment
		// launches.
		refreshList("", "");
		
		
		// The completion callback is empty, so the banner load below does not wait for
		// initialization to finish.
		MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
		  @Override
		  public void onInitializationComplete(InitializationStatus initializationStatus) {
		  }
		});

		// AppConfig.primaryHashes are registered as test devices for every ad request.
		MobileAds.setRequestConfiguration(
				new RequestConfiguration.Builder().setTestDeviceIds(AppConfig.primaryHashes).build());
				
		adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);
		// Posting defers the work until after layout, so getAdSize can read the container's
		// measured width instead of 0.
		adContainer.post(new Runnable() {
			@Override
			public void run() {
				adContainer.setVisibility(View.VISIBLE);
				
				try {
					loadBannerAd();
				} catch( Exception e ) {
					e.printStackTrace();
				}
			}
		});
	}


    //	********************************************************************************************************************
	//	***** Loading
	//	********************************************************************************************************************
	private void startLoad(String type) {
		try {
			Logger.logInfo(TAG, APP_TAG, "BackgroundTask() onPreExecute");
			ProgressDialog loadingDialog = MiscUtils.createProgressDialog(getActivity());
			try {
				loadingDialog.show();
			} catch( InflateException e ) {
				e.printStackTrace();
			} catch( Exception e ) {
				e.printStackTrace();
			}
			// The query runs on an io thread, and the result is delivered on the main thread,
			// where the adapter can be set.
			taskLoadCards = Observable.fromCallable(() -> loadCardsInBackground()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> onCardsLoaded(loadingDialog, result));
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

    /**
     * Returns an anchored adaptive banner size for the container width in dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are converted to dp and truncated. For example, 1080 px at density 2.625 gives
        // 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }


    /**
     * Runs on the io thread. It writes cards, rowCount, the parallel arrays and loadError, which
     * onCardsLoaded reads next on the main thread. Only rows with a non-empty CT_CODE and CL_USE =
     * 'Y' are loaded. _id asc breaks ties between rows that are equal under the chosen sort order.
     */
    private Boolean loadCardsInBackground() {

        Logger.logInfo(TAG, APP_TAG, "BackgroundTask() doInBackground");
        try {
            // A new list each time, so the adapter from the previous load still holds its old data
            // until it is replaced.
            cards = new ArrayList();

            String strSearch01 = "";
            // searchQuery comes from the "query" argument, read in onCreateView.
            if (searchQuery != null && searchQuery.length() > 0) {
                // quotes are doubled so the search text stays inside the SQL literal
                strSearch01 = " and CL_TITLE like '%" + searchQuery.replace("'", "''") + "%' ";

            }
            Logger.logInfo(TAG, APP_TAG, "BackgroundJob whereClase : " + strSearch01);

            String sql = " select  a._id, a.CT_CODE, a.CL_TITLE, a.CL_FAVORITE, a.CL_REGDATE, a.CL_UPDATE, a.CL_VIEWDATE, a.CL_USE  from TB_CARD_LIST a "

                    + " where a.CT_CODE != '' " + " and a.CL_USE = 'Y' " + strSearch01 + " order by " + MiscUtils.getSortOrder(sortOrder) + ", _id asc " + " ";


            Logger.logInfo(TAG, APP_TAG, "BackgroundJob sql :" + sql);
            Cursor mCursor = DbManager.getInstance(getActivity()).fetchRawQuery(TAG, sql, null);

            // Every array below is sized from this count.
            rowCount = mCursor.getCount();
            Logger.logInfo(TAG, APP_TAG, "BackgroundJob mCursor.getCount() :" + mCursor.getCount());

            // On an empty result the cursor is already after the last row, so the loop body never
            // runs.
            mCursor.moveToFirst();

            dbIds = new Integer[rowCount];
            cardCodes = new String[rowCount];
            titles = new String[rowCount];
            favorites = new String[rowCount];
            regDates = new String[rowCount];
            updateDates = new String[rowCount];
            viewDates = new String[rowCount];
            useFlags = new String[rowCount];
            rowFlags = new int[rowCount];

            // Default icon, kept when a card's own icon cannot be loaded
            Drawable dIcon = ContextCompat.getDrawable(getActivity(), R.drawable.wallet);
            // i advances only after a row is fully read, so a failing row is skipped without
            // leaving a gap. cards.get(p) and dbIds[p] always describe the same card. Any slots
            // left over at the end stay null.
            for (int i = 0; !mCursor.isAfterLast(); mCursor.moveToNext()) {
                try {
                    dbIds[i] = mCursor.getInt(0);
                    cardCodes[i] = mCursor.getString(1);
                    titles[i] = mCursor.getString(2);
                    favorites[i] = mCursor.getString(3);
                    regDates[i] = mCursor.getString(4);
                    updateDates[i] = mCursor.getString(5);
                    viewDates[i] = mCursor.getString(6);
                    useFlags[i] = mCursor.getString(7);

                    rowFlags = new int[rowCount];
                    // Unknown codes map to index 0, so those cards get the first icon and tint.
                    int indexIcon = indexOfCardCode(cardCodes[i]);

                    Logger.logInfo(TAG, APP_TAG, "BackgroundJob doInBackground() alarm - db_ID, dbCode, dbTitle, dbRegdate, dbUpdate, dbUse, dbIsFavorite :" + dbIds[i] + ", " + cardCodes[i] + ", " + titles[i] + ", " + regDates[i] + ", " + updateDates[i] + ", " + viewDates[i] + ", " + useFlags[i] + ", " + favorites[i]);
                    try {
                        // If this lookup throws, dIcon keeps what it last held: the wallet
                        // drawable for the first row, otherwise the previous card's icon.
                        dIcon = ContextCompat.getDrawable(getActivity(), cardIcons
                                .getResourceId(indexIcon, 0));
                    } catch (Exception ex) {
                        // ignore image load failure...
                    }

                    int iconTint = cardTints[indexIcon];
                    Logger.logInfo(TAG, APP_TAG, "BackgroundJob doInBackground() - iconTint :" + iconTint);
                    // A null CL_FAVORITE throws here, and the row is skipped by the catch below.
                    boolean isFavorite = favorites[i].equals("Y");

                    CardItem card = new CardItem(cardCodes[i], titles[i], regDates[i], updateDates[i], viewDates[i], dIcon, 0, dbIds[i], favorites[i], iconTint, isFavorite);
                    cards.add(card);
                    i++;
                } catch (Exception e) {
                    // a row that cannot be read is skipped
                }

            }

            mCursor.close();

        } catch( IllegalArgumentException e ) {
            e.printStackTrace();
            loadError = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            loadError = e.getMessage();

        }

        // the result is not used by onCardsLoaded
        return Boolean.FALSE;
    }

    /**
     * Set by the background load and cleared after it has been shown, so one failure is reported
     * once.
     */
    String loadError = null;
    /**
     * Runs on the main thread with the load result. It shows any error, sets the adapter, restores
     * the scroll position, dismisses the dialog and disposes the subscription.
     */
    private void onCardsLoaded(ProgressDialog dialog, Boolean result) {

        if (loadError != null) {
            Toast.makeText(context, loadError, Toast.LENGTH_SHORT).show();
            loadError = null;
        }

        try {

            // The choice follows the cursor count. With zero rows, a single placeholder item is
            // shown instead of an empty list.
            if (rowCount > 0) {
                setListAdapter(myAdapter = new CardAdapter(getActivity(), R.layout.fragment_card_list, cards));

            } else { // no cards

                // Id -1 marks the placeholder. getView hides everything on such a row except the
                // title, and setFavorite refuses ids below 0.
                CardItem card = new CardItem("", getString(R.string.text_no_items),
                        "", "", "", null, -1, -1, "N", -1, false
                );
                cards.add(card);
                setListAdapter(myAdapter = new CardAdapter(getActivity(), R.layout.fragment_card_list, cards));

            }

            listView = getListView();
            // Set again after each load, because the adapter and the dbIds array have both been
            // replaced.
            listView.setOnItemClickListener(itemClickListener);

            try {
                Logger.logInfo(TAG, APP_TAG, "onPostExecute() listviewPositionIndex, listviewPositionTop : " + savedPosition + "," + savedOffset);
                // Position 0 is the top, which a fresh adapter already shows, so only a positive
                // saved position is restored.
                if (savedPosition > 0) {
                    getListView().setSelectionFromTop(savedPosition, savedOffset);
                }
            } catch (Exception e) {
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadEndTime = System.currentTimeMillis();
        Logger.logInfo(TAG, APP_TAG, "BackgroundJob onPostExecute() mEnd01");
        // Elapsed seconds. For example, a start at 1000 ms and an end at 2500 ms logs 1.5.
        String loadTime = "LOADING TIME : " + ((loadEndTime - loadStartTime) / 1000d);
        Logger.logInfo(TAG, APP_TAG, "BackgroundJob onPostExecute() " + loadTime);
        try {
            // Dismissing can throw when the window has gone away meanwhile. That is caught, so the
            // subscription is still disposed.
            dialog.dismiss();
        } catch( IllegalArgumentException e ) {
            e.printStackTrace();
        } catch( Exception e ) {
            e.printStackTrace();
        }

        // The observable emits a single value, so the subscription is no longer needed after this.
        taskLoadCards.dispose();
    }

	/**
	 * Replaces any earlier banner. The old AdView is destroyed and the container is emptied, so
	 * repeated onStart calls leave one ad view.
	 */
	private void loadBannerAd() {
		try {
			if (adView != null) adView.destroy();
			adView = new AdView(getActivity());

		    // Replace this ad unit ID with your own ad unit ID.
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			adContainer.removeAllViews();
			adContainer.addView(adView);

		    // The size is taken after the view is added. It is called from the posted runnable, so
		    // the container width is known.
		    AdSize adSize = getAdSize();
		    adView.setAdSize(adSize);

			AdRequest adRequest = new AdRequest.Builder().build();

		    // Start loading the ad in the background.
            adView.loadAd(adRequest);

		} catch( Exception ex ) {
		}
	}


	/**
	 * Writes CL_FAVORITE for one card and confirms with a Snackbar. The message depends only on
	 * flag, so it shows even if the update threw. Callers pass "Y" or "N".
	 */
	private void setFavorite(int dbid, String flag) {

        // The placeholder row's id -1 and an empty flag are rejected here.
        if( dbid > -1 && flag.length() > 0) {

	        try {
                String sql = " update TB_CARD_LIST set "
                        + " CL_FAVORITE   =  '" + flag + "' "
                        + " where _id = " + dbid + ";";
                DbManager.getInstance(getActivity()).runSql(TAG, sql);
                Logger.logInfo(TAG, APP_TAG, "TB_CARD_LIST updated - mDbId : " + dbid);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag.equals("Y")) {
                Snackbar.make(getView(), getString(R.string.toast_added_to_favorites), Snackbar.LENGTH_SHORT)
                    .show();
            } else {
                Snackbar.make(getView(), getString(R.string.toast_removed_from_favorites), Snackbar.LENGTH_SHORT)
                    .show();
            }
	    }

	}

	/**
	 * get position for code, 0 if the code is unknown
	 */
	public int indexOfCardCode(String cardCode) {
		// Case-insensitive linear scan. For example, with codes {"A","B"}, "b" gives 1 and "C"
		// gives 0. A null cardCode throws, and the loading loop catches that and skips the row.
		for (int i = 0; i < knownCardCodes.length; i++) {
			if (cardCode.compareToIgnoreCase(knownCardCodes[i]) == 0) {
				return i;
			}
		}

		return 0;
	}


	/**
	 * Opens the viewer for one database id, using the same extras the direct-edit path gives the
	 * editor.
	 */
	public void openCardView(int dbid) {
        Logger.logInfo(TAG, APP_TAG, "goViewCard() - _dbid : " + dbid);

        Intent intent = new Intent(context, ViewCardActivity.class);
        intent.putExtra("INTENT_CARD_ID", dbid);
        intent.putExtra("INTENT_REFER", 1);
        startActivity(intent);

	}

	
	@Override
	public void onRefresh() {
		// The reload reports progress with its own dialog, so the swipe spinner is stopped right
		// away instead of waiting for the load.
		refreshList("", "");
		swipeLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        swipeLayout.setRefreshing(false);

	}
	
	
	/**
	 * The two arguments are only logged. Each call re-reads the preferences, so a change made
	 * anywhere applies from the next load.
	 */
	public void refreshList(String strSearch01, String strSearch02) {
		
		loadStartTime = System.currentTimeMillis();
		
		Logger.logInfo(TAG, APP_TAG, "refreshList() - strSearch01, strSearch02 : " + strSearch01 + ", " + strSearch02);

		sortOrder = prefs.getString("PREFERENCE_SORT", "S1");
		autoBackup = prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);
		simpleView = prefs.getBoolean("PREFERENCE_SIMPLE_VIEW", true);
        dateFormat = prefs.getString("PREFERENCE_DATE_FORMAT", "0");

        startLoad("get");
	}
	
    public void showDateFormatDialog() {

        // Maps the stored code to a radio index: "0" to 0 through "3" to 3. Any other value
        // selects 0.
        int checkedItem = 0;
        if( dateFormat.equals("0")) { checkedItem = 0;
        } else if( dateFormat.equals("1")) { checkedItem = 1;
        } else if( dateFormat.equals("2")) { checkedItem = 2;
        } else if( dateFormat.equals("3")) { checkedItem = 3;
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle);
        AlertDialog.Builder dateFormatDialog = new AlertDialog.Builder(ctw);
        dateFormatDialog.setTitle(R.string.text_date_format);

        // The index chosen in date_format_view is looked up in date_format_value, so the two
        // arrays must match in length and order.
        dateFormatDialog.setSingleChoiceItems(R.array.date_format_view, checkedItem, new DialogInterface.OnClickListener() {

        	@Override
            public void onClick(DialogInterface dialog, int which) {

           // refreshList rebuilds the adapter so rows already on screen are redrawn with the new
           // format.
           String selected = getResources().getStringArray(R.array.date_format_value)[which];

                SharedPreferences.Editor editor = prefs.edit();
                dateFormat = selected;
                editor.putString("PREFERENCE_DATE_FORMAT", selected);
                editor.commit();
                dialog.dismiss();

                refreshList("", "");

            }
        });

        // Both buttons have empty handlers. The dialog closes on either one, and a choice is saved
        // only from the list click above.
        dateFormatDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

  		 	  }
  	  	  });

  	    dateFormatDialog.show();

    }

    /**
     * Maps "S1" to "S10" to indexes 0 to 9, so "S4" pre-selects 3. An unrecognised code selects 0.
     */
    public void showSortDialog() {
        int checkedItem = 0;
        if( sortOrder.equals("S1")) { checkedItem = 0;
        } else if( sortOrder.equals("S2")) { checkedItem = 1;
        } else if( sortOrder.equals("S3")) { checkedItem = 2;
        } else if( sortOrder.equals("S4")) { checkedItem = 3;
        } else if( sortOrder.equals("S5")) { checkedItem = 4;
        } else if( sortOrder.equals("S6")) { checkedItem = 5;
        } else if( sortOrder.equals("S7")) { checkedItem = 6;
        } else if( sortOrder.equals("S8")) { checkedItem = 7;
        } else if( sortOrder.equals("S9")) { checkedItem = 8;
        } else if( sortOrder.equals("S10")) { checkedItem = 9;
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.MyAlertDialogStyle);

        AlertDialog.Builder sortAlertDialog = new AlertDialog.Builder(ctw);
        sortAlertDialog.setTitle(R.string.dialog_sort_title);

        // The index chosen in preference_sort_view is looked up in preference_sort_value, which
        // must be ordered the same way.
        sortAlertDialog.setSingleChoiceItems(R.array.preference_sort_view, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selected = getResources().getStringArray(R.array.preference_sort_value)[which];

                SharedPreferences.Editor editor = prefs.edit();
                // The field is updated as well as the preference, although refreshList reads the
                // preference again anyway.
                sortOrder = selected;
                editor.putString("PREFERENCE_SORT", selected);
                editor.commit();

                dialog.dismiss();

                refreshList("", "");

            }
        });

        sortAlertDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
        {

              @Override
              public void onClick(DialogInterface dialog, int which) {

              }

        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {

  		      }
  		 });

  		sortAlertDialog.show();
  	}


	@Override
	public void onResume() {
		Logger.logInfo(TAG, APP_TAG, "onResume()");
		super.onResume();

        // The cast fails if the host is not MainActivity. The catch keeps the drawer update from
        // stopping the rest of onResume.
        try {
            ((MainActivity) getActivity()).selectDrawerTitle(0);
            ((MainActivity) getActivity()).setNavigationItemChecked(0);
        } catch( Exception e ) {
            e.printStackTrace();
        }

		// Change the title of the action bar
        title = getString(R.string.title_cards);
		// With a search, the query is appended to the title. For example, a query of "bank" gives
		// the cards title followed by " # bank".
		if ( searchQuery != null && searchQuery.length() > 0 ) {
			title = title + " # "+searchQuery;		
		}
		
        ((MainActivity) getActivity()).setActionBarTitle(title);

        Logger.logInfo(TAG, APP_TAG, "onResume() - defaultData : "+ DateFormatUtils.getModifiedDate(Locale.getDefault(), System.currentTimeMillis()));
        Logger.logInfo(TAG, APP_TAG, "onResume() - defaultData : "+ DefaultDataProvider.getInstance().getPrimaryData());
        Logger.logInfo(TAG, APP_TAG, "onResume() - defaultData : "+ DefaultDataProvider.getInstance().getSecondaryData());
        Logger.logInfo(TAG, APP_TAG, "onResume() - defaultData : "+ DefaultDataProvider.getInstance().getTertiaryData());
        Logger.logInfo(TAG, APP_TAG, "onResume() - defaultData : "+ DefaultDataProvider.getInstance().getExtendedData());
        
        // Each resume logs a view_item analytics event that names this fragment.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, APP_TAG);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, APP_TAG + "#" + TAG);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, TAG);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
         
        try {
			if (adView != null) {
				adView.resume();
			}
		} catch( Exception e) {}
        
	}
	

	@Override
	public void onPause() {
		Logger.logInfo(TAG, APP_TAG, "onPause()");
		
        try {
			if (adView != null) {
				adView.pause();
			}
		} catch( Exception e) {}
        
        try {
            // Saves the first visible row and how far its top sits past the list padding. For
            // example, a child top of -40 with padding 8 saves -48, and setSelectionFromTop brings
            // the row back partly scrolled.
            savedPosition = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            savedOffset = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
            Logger.logInfo(TAG, APP_TAG, "onPause() listviewPositionIndex, listviewPositionTop : " + savedPosition +", "+savedOffset);
        } catch( Exception e) {}
        
		// Position is saved before super.onPause, while the list view still exists.
		super.onPause();
	}

	
	@Override
	public void onStop() {
		Logger.logInfo(TAG, APP_TAG, "onStop()");
		super.onStop();
		
	}

	@Override
	public void onDestroyView() {
		Logger.logInfo(TAG, APP_TAG, "onDestroyView()");
		super.onDestroyView();
		
	}

	@Override
	public void onDestroy() {
		Logger.logInfo(TAG, APP_TAG, "onDestroy()");

        // The AdView is destroyed with the fragment. loadBannerAd also destroys any earlier one
        // before it makes a new banner.
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch( Exception e) {}
        
		super.onDestroy();

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.logInfo(TAG, APP_TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);

	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		try {
			// The numeric item ids added here are the cases handled in onOptionsItemSelected.
			// Items 3, 4 and 5 are checkable toggles.
			menu.add(0, 8, 0, MiscUtils.capitalize(getString(R.string.title_add_card)));  
			menu.add(0, 1, 0, MiscUtils.capitalize(getString(R.string.text_sort)));  
			menu.add(0, 2, 0, MiscUtils.capitalize(getString(R.string.text_date_format)));  
			menu.add(0, 3, 0, MiscUtils.capitalize(getString(R.string.text_simple_view))).setCheckable(true);
			menu.add(0, 4, 0, MiscUtils.capitalize(getString(R.string.text_statusbar_shortcut))).setCheckable(true);  
			menu.add(0, 5, 0, MiscUtils.capitalize(getString(R.string.text_auto_backup))).setCheckable(true);
			menu.add(0, 7, 0, MiscUtils.capitalize(getString(R.string.button_clear_all)));
			menu.add(0, 9, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
		} catch( Exception e ) {
			e.printStackTrace();
			// If adding items fails, the check states below are not set.
			return;
		}
		
		try {
			simpleView = prefs.getBoolean("PREFERENCE_SIMPLE_VIEW", true);
			menu.findItem(3).setChecked( simpleView );
		} catch( Exception e ) {}
		try {
			// The status-bar item counts as checked only when the stored integration mode is "2".
			boolean statusBarView = prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0").equals("2");
			menu.findItem(4).setChecked( statusBarView );
		} catch( Exception e ) {}
		try {
			autoBackup = prefs.getBoolean("PREFERENCE_AUTO_BACKUP", true);;
			menu.findItem(5).setChecked( autoBackup );
		} catch( Exception e ) {}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean checked = false;
		switch( item.getItemId() ) {
			case 1:
				showSortDialog();
				break;
			case 2:
				showDateFormatDialog();
				break;
			// Toggles simple view, stores it and reloads, so every row is rebuilt with the new
			// visibility.
			case 3:
				try {
					item.setChecked(!item.isChecked());
					if( item.isChecked() ) {
						checked = true;
					}
					simpleView = checked;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("PREFERENCE_SIMPLE_VIEW", checked);
					editor.commit();
					refreshList("", "");
				} catch( Exception e ) {}
				return true;
			// Stores "2" when checked and "0" otherwise, then re-reads and parses it, so the
			// notification helper gets 2 or 0.
			case 4:
				try {
					item.setChecked(!item.isChecked());
					String integration;
					if( item.isChecked() ) {
						integration = "2";
						checked = true;
					} else {
						integration = "0";
					}
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", integration);
					editor.commit();
					int integrationMode = Integer.parseInt(prefs.getString("PREFERENCE_STATUSBAR_INTEGRATION", "0"));
					NotificationHelper.sendNotification(getActivity(), integrationMode);
					Logger.logInfo(TAG, APP_TAG, "statusBarView : " + checked);
				} catch( Exception e ) {}
				return true;
			// Only the preference and the field change, so the list is not reloaded.
			case 5:
				try {
					item.setChecked(!item.isChecked());
					if( item.isChecked() ) {
						checked = true;
					}
					autoBackup = checked;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("PREFERENCE_AUTO_BACKUP", checked);
					editor.commit();
				} catch( Exception e ) {}
				return true;
			case 6:
				startActivity(new Intent(getActivity(), SmartAppsActivity.class));
				break;
			// Confirmed bulk hide: every active card gets CL_USE = 'N', so the next load finds no
			// rows and shows the placeholder.
			case 7:
				try {
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.dialog_delete_all_detail)
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// CL_UPDATE stores epoch seconds. For example, 123456789 ms
									// becomes 123456.
									String sql = " update TB_CARD_LIST set CL_USE = 'N' , CL_UPDATE = "
											+ System.currentTimeMillis() / 1000L + "  where CL_USE = 'Y' ;";
									DbManager.getInstance(getActivity()).runSql(TAG, sql);
									Logger.logInfo(TAG, APP_TAG, "saveCard() - TB_CARD_LIST updated - all : ");
									refreshList("", "");
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
					android.app.AlertDialog deleteDialog = builder.create();
					deleteDialog.setTitle(R.string.dialog_delete_title);
					deleteDialog.setIcon(R.drawable.ic_help_outline_black_48dp);
					deleteDialog.show();
				} catch( Exception e ) {}
				break;
			case 8:
				startActivity(new Intent(getActivity(), TemplatesDialogActivity.class));
				break;
			case 9:
				AppLauncher.shareApp(getActivity());
				return true;
			default:
				break;
		}
		// Items that break instead of returning true fall through to the default handling.
		return super.onOptionsItemSelected(item);
	}
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logInfo(TAG, APP_TAG, "onCreateView()");

        try {
            // A null arguments bundle throws and is caught, which leaves searchQuery null and the
            // list unfiltered.
            searchQuery = getArguments().getString("query");
        } catch( Exception e ) {}

		return inflater.inflate(R.layout.fragment_card_list, container, false);
	}
	

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
			
		}
		
	}

	/**
	 * Maps a tapped position to a database id through dbIds, the index that matches cards. On the
	 * placeholder, dbIds has length 0, so the tap throws and is caught, and nothing opens.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

            Logger.logDebug(TAG, APP_TAG, "OnItemClickListener() - appPosition :" + position);

            try {
                openCardView(dbIds[position]);
            } catch( Exception e ) {
			     e.printStackTrace();
		    }
		}
	};
	
	
	/**
	 * View-holder adapter over the CardItem list. Of the constructor arguments, only the list is
	 * kept.
	 */
	private class CardAdapter extends BaseAdapter {
		
		private ArrayList cards;
		
	    public CardAdapter(Context context, int textViewResourceId, ArrayList cards) {
	        this.cards = cards;
	        
        }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	        final CardItem item;
			try {
				// Rows are inflated once and then recycled. The holder stored in the tag saves the
				// findViewById calls on reuse.
				item = (CardItem) cards.get(position);
				if (item != null) {
					CardViewHolder holder;
					if (convertView == null) {
						LayoutInflater vi = (LayoutInflater) getActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						convertView = vi.inflate(R.layout.fragment_card_list_item, null);
						
						// initialize viewholder
						holder = new CardViewHolder();
						holder.titleView = (TextView) convertView.findViewById(R.id.text01);
						holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.checkFavorite);
						
						holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.linearTitleInner);
						holder.regDateView = (TextView) convertView.findViewById(R.id.text02);
						holder.updateDateView = (TextView) convertView.findViewById(R.id.text03);
                        holder.viewDateView = (TextView) convertView.findViewById(R.id.text04);

						holder.iconView = (ImageView) convertView.findViewById(R.id.icon01);
						
						// store in the row's tag - so it can get recycled!
						convertView.setTag(holder);
						
					} else {
						// reuse the holder of the recycled row
						holder = (CardViewHolder) convertView.getTag();
						
					}
					
					holder.favoriteCheck.setChecked(((CardItem) cards.get(position)).checked);
					// A new listener is set on every bind. It captures this position and item, so
					// a recycled row acts on its current card. A tap flips CardItem.checked and
					// then writes the favorite flag.
					holder.favoriteCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// save checked state in current realPosition
							boolean newState = !((CardItem) cards.get(position)).isChecked();
							((CardItem) cards.get(position)).checked = newState;
							
							try {
								if (newState) {
									setFavorite(item.getId(), "Y");
                                    Logger.logInfo(TAG, APP_TAG, "holder.check01.setOnClickListener - newState : Y");
								} else {
									setFavorite(item.getId(), "N");
                                    Logger.logInfo(TAG, APP_TAG, "holder.check01.setOnClickListener - newState : N");
								}

                            } catch( Exception e) {
                                e.printStackTrace();
                            }
						}

					});
					
					if ( holder.titleView != null ) {
						holder.titleView.setText(item.getTitle());
						
					}
					
					if( holder.regDateView != null ) {
						try {
							// Dates are stored as epoch seconds. The int is widened to long before
							// it is multiplied, so 2000000000 × 1000 does not overflow. A
							// non-numeric or empty value throws NumberFormatException, and the
							// text is left as it was.
							long dateSeconds = Integer.parseInt(item.getRegDate());
							Date dateTime = new Date(dateSeconds*1000);
                            String formattedDate = DateFormatUtils.formatDate(getActivity(), dateTime);
                            holder.regDateView.setText(" " + formattedDate);

						} catch( NumberFormatException e ) {
						}
					}
					
					if( holder.updateDateView != null ) {
						try {
							long dateSeconds = Integer.parseInt(item.getUpdateDate());
							Date dateTime = new Date(dateSeconds*1000);
                            String formattedDate = DateFormatUtils.formatDate(getActivity(), dateTime);

                            holder.updateDateView.setText(" " + formattedDate);

						} catch( NumberFormatException e ) {
						}
					}

                    if( holder.viewDateView != null ) {
                        try {
                            long dateSeconds = Integer.parseInt(item.getViewDate());
                            Date dateTime = new Date(dateSeconds*1000);
                            String formattedDate = DateFormatUtils.formatDate(getActivity(), dateTime);

                            holder.viewDateView.setText(" " + formattedDate);

                        } catch( NumberFormatException e ) {
                        }
                    }
					
					if( holder.iconView != null ) {
						try {
							holder.iconView.setImageDrawable(item.getIcon());
							// The card's tint is applied to the icon as a color filter. The
							// placeholder has a null icon and tint -1.
							holder.iconView.setColorFilter(item.getTint().intValue());
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    }

                    // simpleView hides the title bar and the three date lines. The icon, title and
                    // favorite box stay visible.
                    if( simpleView ) {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.regDateView.setVisibility(View.GONE);
                        holder.updateDateView.setVisibility(View.GONE);
                        holder.viewDateView.setVisibility(View.GONE);

                    } else {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.regDateView.setVisibility(View.VISIBLE);
                        holder.updateDateView.setVisibility(View.VISIBLE);
                        holder.viewDateView.setVisibility(View.VISIBLE);

                    }

					// Runs after the simpleView branch, so the placeholder row ends up showing
					// only its title text.
					if( item.getId() < 0 ) {
                        holder.titleLayout.setVisibility(View.GONE);
                        holder.iconView.setVisibility(View.GONE);
                        holder.regDateView.setVisibility(View.GONE);
                        holder.updateDateView.setVisibility(View.GONE);
                        holder.viewDateView.setVisibility(View.GONE);
                        holder.favoriteCheck.setVisibility(View.GONE);
					}
                    holder.favoriteCheck.setChecked(isChecked(position));
				}
				
			} catch( ArrayIndexOutOfBoundsException e ) {
				e.printStackTrace();
				
			} catch( Exception e ) {
				e.printStackTrace();
				
			}
	        
	        return convertView;
	        
	    }
	    
		public boolean isChecked(int position) {
		  return ((CardItem) cards.get(position)).checked;
		}
	    
	    
		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. Clicks are resolved by position through dbIds instead.
			return 0;
		}
	}

}
