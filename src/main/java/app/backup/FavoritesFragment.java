/*
 * Shows the user's favorite cards as a list. On each start, card-type resource arrays are loaded,
 * then refreshList rereads the sort, view and date-format preferences, and loadCards runs
 * queryCards on an IO thread. queryCards fills parallel per-card arrays and a list of CardItem
 * objects from TB_CARD_LIST rows flagged both favorite and in use, and onCardsLoaded binds them
 * through CardListAdapter on the main thread. Menu choices persist a preference and reload the
 * list, while ticking a row's checkbox writes the favorite flag straight to the database without
 * reloading. Fields such as items, cardCount, cardIds and errorMessage are written by the
 * background query and read later by the main-thread callback and the item click listener.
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.EditCardActivity;
import com.tordaro.smartpassword.activity.SmartAppsActivity;
import com.tordaro.smartpassword.activity.ViewCardActivity;

import app.db.DbManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import model.CardItem;
import app.model.CardViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;

/**
 * Swipe-to-refresh calls onRefresh, which reloads the list; the View click handler reads the view
 * id and does nothing else.
 */
public class FavoritesFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private static final String TAG = "FavoritesFragment";
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Holds the application context set in onCreate; it is used for preferences, toasts, the icon
	 * TypedArray and the intents that open other activities.
	 */
	Context context = null;
	static Context appContext;
	
    /**
     * loadStartTime is set in refreshList and loadEndTime in onCardsLoaded, and their difference
     * is logged in seconds. For example, a difference of 1500 ms is logged as 1.5.
     */
    long loadStartTime = 0;
    long loadEndTime = 0;
    
	boolean autoBackup;
	boolean simpleView;
	String dateFormat;

	SwipeRefreshLayout swipeLayout;
	LinearLayout mainLayout;

	SharedPreferences pref;

	
	/**
	 * Resource arrays loaded in onStart: codes, names, icons and tints share one index, and
	 * findCardIndex turns a card's code into that index.
	 */
	public String[] cardCodeValues;
	public String[] cardNames;
	/**
	 * Parallel arrays rebuilt by each queryCards run and indexed by list position; the item click
	 * listener maps a clicked position to its database id through cardIds.
	 */
	Integer[] cardIds;
	String[] cardCodes;
	String[] cardTitles;
	String[] cardFavorites;
	String[] cardRegDates;
	String[] cardUpdateDates;
	String[] cardViewDates;
	String[] cardUseFlags;
	int[] cardIndexes;
	public int[] cardTints;
	TypedArray iconArray;
	
	ListView listView;
	CardListAdapter adapter = null;
	/**
	 * CardItem objects built by queryCards; the same list object is handed to CardListAdapter, so
	 * rows toggled in the adapter change these items directly.
	 */
	ArrayList items;
	/**
	 * Set to the cursor's row count, not to the number of rows that loaded. onCardsLoaded adds the
	 * "no items" placeholder row only when this is 0.
	 */
	static int cardCount;
	
	/**
	 * Preference code from "S1" to "S10"; MiscUtils.getSortOrder turns it into the ORDER BY
	 * expression, and showSortDialog maps it to a dialog index.
	 */
	String sortOrder;
	boolean firstRun;
	/**
	 * First visible row and its pixel offset, saved in onPause and reapplied in onCardsLoaded
	 * after the adapter is replaced. Index 0 is not restored because a new adapter already starts
	 * at the top.
	 */
	int listviewPositionIndex = 0;
	int listviewPositionTop = 0;
	/**
	 * Becomes 3789 once onStart has opened the editor for DIRECT_EDIT_DBID, which stops later
	 * onStart calls from opening it again.
	 */
	int mRequestCode = 0;
    InputMethodManager imm;
    /**
     * Subscription of the load in progress; onCardsLoaded disposes it once its result has been
     * handled.
     */
    Disposable loadTask;
    /**
     * Set by queryCards when the query throws, shown as a toast by onCardsLoaded and then cleared,
     * so each error is shown once.
     */
    String errorMessage = null;

	private FrameLayout adContainer;
	private AdView adView;

	/**
	 * Opens the card at the clicked position. With no favorites, cardIds has length 0, so clicking
	 * the placeholder row throws an index exception that is caught and nothing opens.
	 */
	private AdapterView.OnItemClickListener itemClickListener =
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					Logger.logDebug(TAG, "SmartPassword", "OnItemClickListener() - appPosition :" + position);
					try {
						goViewCard(cardIds[position]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

	/**
	 * Shows a progress dialog, runs queryCards on an IO thread and hands the result to
	 * onCardsLoaded on the main thread, passing the dialog along so it can be dismissed there. A
	 * failure to show the dialog is caught, and the load still starts.
	 */
	private void loadCards(String strSearch) {
		try {
			Logger.logInfo(TAG, "SmartPassword", "BackgroundTask() onPreExecute");
			ProgressDialog dialog = MiscUtils.createProgressDialog(getActivity());
			try {
				dialog.show();
			} catch (InflateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// queryCards always returns a non-null Boolean, so fromCallable emits exactly one
			// value and the subscriber always runs unless the query throws past its own catch
			// blocks.
			loadTask = Observable.fromCallable(() -> queryCards())
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> onCardsLoaded(dialog, result));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the container's pixel width to density-independent pixels for an adaptive banner.
	 * For example, 1080 px at density 2.75 gives 392 dp. A container not yet measured reports
	 * width 0, so the full screen width is used instead.
	 */
	private AdSize computeAdSize() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = adContainer.getWidth();

		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
	}

	/**
	 * Runs on the IO thread and reports its results through the fields it fills rather than its
	 * return value, which is always false. Errors are stored in errorMessage for the main thread.
	 */
	private Boolean queryCards() {
		Logger.logInfo(TAG, "SmartPassword", "BackgroundTask() doInBackground");
		Cursor cursor = null;
		try {

			items = new ArrayList();

			String whereClase = "";

			// Limits the list to cards flagged as favorites; the base WHERE clause below already
			// limits it to cards in use with a non-empty code.
			whereClase = whereClase + " and CL_FAVORITE = 'Y' ";

			Logger.logInfo(TAG, "SmartPassword", "BackgroundJob whereClase : " +whereClase);

			String sql = " select " + " a._id, " + "a.CT_CODE, a.CL_TITLE, a.CL_FAVORITE, a.CL_REGDATE, a.CL_UPDATE, a.CL_VIEWDATE, a.CL_USE " + " from TB_CARD_LIST a ";

			// _id asc comes after the chosen sort key as a tie-breaker, so cards with equal keys
			// keep a fixed order between reloads.
			sql = sql + " where a.CT_CODE != '' " + " and a.CL_USE = 'Y' " + whereClase + " order by " + MiscUtils.getSortOrder(sortOrder) + ", _id asc " + " ";

			Logger.logInfo(TAG, "SmartPassword", "BackgroundJob sql :" +sql);

			cursor = DbManager.getInstance(getActivity()).fetchRawQuery(TAG, sql, null);

			// Every parallel array is sized from this count before any row is read.
			cardCount = cursor.getCount();
			Logger.logInfo(TAG, "SmartPassword", "BackgroundJob mCursor.getCount() :" + cursor.getCount());

			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and the arrays stay at length 0.
			cursor.moveToFirst();
			
	        cardIds = new Integer[cardCount];
			cardCodes = new String[cardCount];
			cardTitles = new String[cardCount];
			cardFavorites = new String[cardCount];
			cardRegDates = new String[cardCount];
			cardUpdateDates = new String[cardCount];
			cardViewDates = new String[cardCount];
			cardUseFlags = new String[cardCount];
			cardIndexes = new int[cardCount];
			
			int dbId = 0;
			String dbCode = "";
			String dbTitle = "";
			String dbIsFavorite = "";
			String dbUpdate = "";
			String dbRegdate = "";
			String dbViewdate = "";
			String dbUse = "";
			int cardIndex = 0;
			
			Drawable drawableAppIcon = ContextCompat.
		            getDrawable(getActivity(),R.drawable.ic_add_box_black_48dp);

			int i = 0;
			while (cursor.isAfterLast() == false) {
				// a row that fails to load is skipped and its slot reused
				try {
					dbId = cursor.getInt(0);
					dbCode = cursor.getString(1);
					dbTitle = cursor.getString(2);
					dbIsFavorite = cursor.getString(3);
					dbRegdate = cursor.getString(4);
					dbUpdate = cursor.getString(5);
					dbViewdate = cursor.getString(6);
					dbUse = cursor.getString(7);
					
					cardIds[i] = dbId;
					cardCodes[i] = dbCode;
					cardTitles[i] = dbTitle;
					cardFavorites[i] = dbIsFavorite;
					cardRegDates[i] = dbRegdate;
					cardUpdateDates[i] = dbUpdate;
					cardViewDates[i] = dbViewdate;
					cardUseFlags[i] = dbUse;
					
					// Unknown codes map to index 0, so such a card gets the first icon and tint in
					// the resource arrays.
					cardIndex = findCardIndex(cardCodes[i]);
					
					cardIndexes = new int[cardCount];
					
					Logger.logInfo(TAG, "SmartPassword", "BackgroundJob doInBackground() alarm - db_ID, dbCode, dbTitle, dbRegdate, dbUpdate, dbUse, dbIsFavorite :" + cardIds[i] + ", " + cardCodes[i] + ", " + cardTitles[i]  + ", " + cardRegDates[i]
							+ ", " + cardUpdateDates[i] + ", " + cardViewDates[i] + ", " + cardUseFlags[i]+ ", " + cardFavorites[i]);
					
					// If the icon lookup fails, drawableAppIcon keeps the previous row's icon, or
					// the add-box icon set before the loop for the first row.
					try{
						drawableAppIcon = ContextCompat.
				                getDrawable(getActivity(), iconArray.getResourceId(cardIndex, 0));
					} catch (Exception e){
					}
					// Uses the same index as the icon. If the tint array is shorter than the code
					// array, the exception is caught below and the row is skipped.
					int iconTint = cardTints[cardIndex];
					Logger.logInfo(TAG, "SmartPassword", "BackgroundJob doInBackground() - iconTint :" + iconTint);
					
					CardItem item;
					// The checked flag of each item mirrors CL_FAVORITE, which the adapter shows
					// in the row's checkbox; the WHERE clause only returns 'Y' rows.
					if(cardFavorites[i].equals("Y")){
						item = new CardItem(cardCodes[i],cardTitles[i],cardRegDates[i],cardUpdateDates[i],cardViewDates[i],drawableAppIcon,0,cardIds[i],cardFavorites[i], iconTint, true);
					} else {
						item = new CardItem(cardCodes[i],cardTitles[i],cardRegDates[i],cardUpdateDates[i],cardViewDates[i],drawableAppIcon,0,cardIds[i],cardFavorites[i], iconTint, false);
					}
					items.add(item);
					i++;
				} catch (Exception e) {
				}
				
				cursor.moveToNext();
			}

		}catch(IllegalArgumentException e){
			e.printStackTrace();
	        errorMessage = e.getMessage();
	    }catch(Exception e){
			e.printStackTrace();
	        errorMessage = e.getMessage();
		} finally {
			// The cursor is closed on both success and failure, so an error still releases it.
			if (cursor != null) cursor.close();
		}

        return false;
    }

	/**
	 * Runs on the main thread after queryCards. It ignores bResult and builds the adapter from the
	 * items, cardCount and errorMessage fields, then restores scroll position, logs the load time
	 * and dismisses the dialog.
	 */
	private void onCardsLoaded(ProgressDialog dialog, Boolean bResult) {
		if (errorMessage != null) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			errorMessage = null;
		}

		try {
            if (cardCount > 0) {
                adapter = new CardListAdapter(getActivity(), R.layout.fragment_card_list, items);
            } else {
                CardItem item;
                // Placeholder row with id -1 and tint -1; getView hides everything but its title
                // for a negative id, and updateFavorite ignores id -1.
                item = new CardItem("", getString(R.string.text_no_items),"","","",null,-1,-1,"N", -1, false);
                items.add(item);
                adapter = new CardListAdapter(getActivity(), R.layout.fragment_card_list, items);
            }
            this.setListAdapter(adapter);

            // The click listener is set again after each load because setListAdapter may replace
            // the list's state.
            listView = getListView();
            listView.setOnItemClickListener(itemClickListener);

			try {
				Logger.logInfo(TAG, "SmartPassword", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + "," + listviewPositionTop);
				// restore scroll position
				if (listviewPositionIndex >0) {
					getListView().setSelectionFromTop(listviewPositionIndex, listviewPositionTop);
				}
			} catch (Exception e) {
			}
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadEndTime = System.currentTimeMillis();
        Logger.logInfo(TAG, "SmartPassword", "BackgroundJob onPostExecute() mEnd01");

        String s = "LOADING TIME : " + (loadEndTime-loadStartTime)/1000.0;
        Logger.logInfo(TAG, "SmartPassword", "BackgroundJob onPostExecute() " + s);

        try{
			dialog.dismiss();
	    }catch(IllegalArgumentException e){
            e.printStackTrace();
	    }catch(Exception e){
            e.printStackTrace();
	    }
		// Releases the finished subscription so the next loadCards call can assign a new one.
		loadTask.dispose();
    }

	/**
	 * Any previous AdView is destroyed and the container is emptied before adding the new view, so
	 * at most one banner is in the container. All errors are swallowed, leaving the container
	 * empty.
	 */
	private void loadAd() {
		try {
			// Create a new ad view.
			if (adView != null) adView.destroy();
			adView = new AdView(getActivity());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			adContainer.removeAllViews();
			adContainer.addView(adView);

			// The size is computed after the view is added, from the container's current width
			// through computeAdSize.
			AdSize adSize = computeAdSize();

			// Set the adaptive ad size on the ad view.
			adView.setAdSize(adSize);

			// Start loading the ad in the background.
			AdRequest adRequest = new AdRequest.Builder()
					.build();

			adView.loadAd(adRequest);

		} catch (Exception e) {
		}
	}


    /**
     * Writes 'Y' or 'N' to CL_FAVORITE for one card. The guard skips negative ids, such as the
     * placeholder's -1, and empty states. It is called from the checkbox listener, so it runs on
     * the UI thread.
     */
    private void updateFavorite(int dbId, String newState) {
        if (dbId > -1 && newState.length() > 0) {
            try {
            	String sqlUpdate = " update TB_CARD_LIST set "
            			+ " CL_FAVORITE   =  " + "'" + newState + "'"
                        + "  where _id = " + dbId + ";";
                
				DbManager.getInstance(getActivity()).runSql(TAG, sqlUpdate);
				Logger.logInfo(TAG, "SmartPassword", "TB_CARD_LIST updated - mDbId : " + dbId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	// 현재 카드의 배열 번호를 찾아 알려주는 함수..
	public int findCardIndex(String strCode){
		// A case-insensitive linear search that returns the first match. A missing code returns 0,
		// which cannot be told apart from a match at the first position.
		for(int i=0;i<cardCodeValues.length;i++){
			if( strCode.compareToIgnoreCase(cardCodeValues[i]) == 0){
				return i;
			}
		}
		return 0;
	}
	
    /**
     * Opens the card viewer with the database id; INTENT_REFER 1 is the same value this fragment
     * passes when opening the editor.
     */
    public void goViewCard(int dbID){
    	Logger.logInfo(TAG, "SmartPassword","goViewCard() - _dbid : " + dbID);
        
		Intent i = new Intent(context, ViewCardActivity.class);
    	i.putExtra( "INTENT_CARD_ID", dbID);
		i.putExtra( "INTENT_REFER", 1);
		startActivity(i);
    }
	
    
    /**
     * Both arguments are only logged. Each call rereads the preferences the query and adapter
     * depend on and starts a new load.
     */
    public void refreshList(String strSearch01, String strSearch02) {
        loadStartTime = System.currentTimeMillis();
		Logger.logInfo(TAG, "SmartPassword", "refreshList() - strSearch01, strSearch02 : " + strSearch01 + ", " + strSearch02);
		// Defaults apply when a preference was never written: sort "S1", auto backup and simple
		// view on, date format "0".
		sortOrder = pref.getString("PREFERENCE_SORT","S1");
		autoBackup = pref.getBoolean("PREFERENCE_AUTO_BACKUP", true);
		simpleView = pref.getBoolean("PREFERENCE_SIMPLE_VIEW", true);
		dateFormat = pref.getString("PREFERENCE_DATE_FORMAT", "0");
        loadCards("get");
	}
    
	/**
	 * Preselects the saved date format ("0" to "3" map to indices 0 to 3; any other value shows
	 * index 0). Picking an entry stores the value at the same index of date_format_value, closes
	 * the dialog and reloads the list; OK and Cancel only close it.
	 */
	public void showDateFormatDialog() {
		int dateFormatId = 0;
		if (dateFormat.equals("0")){
			dateFormatId = 0;
		} else if (dateFormat.equals("1")){
			dateFormatId = 1;
		} else if (dateFormat.equals("2")){
			dateFormatId = 2;
		} else if (dateFormat.equals("3")){
			dateFormatId = 3;
		}
		
	    ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.MyAlertDialogStyle );
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle(R.string.text_date_format);
		

		builder.setSingleChoiceItems(R.array.date_format_view, dateFormatId, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				String[] strDateFormatValues = getResources().getStringArray(R.array.date_format_value);
				String strNewDateFormat = strDateFormatValues[which];
				SharedPreferences.Editor editor = pref.edit();
				dateFormat = strNewDateFormat;
				editor.putString("PREFERENCE_DATE_FORMAT", strNewDateFormat);
				// commit writes synchronously, so refreshList below rereads the new value.
				editor.commit();
				dialog.dismiss();
	            refreshList("","");
		    }
		})
		// Set the action buttons
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})

		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {	
			}
		});
	
		builder.show();
	}

	/**
	 * Maps the saved code to a dialog index, for example "S4" to 3, and unknown codes to 0. A pick
	 * stores the value at the same index of preference_sort_value and reloads with the new order.
	 */
	public void showSortDialog() {
		int sortOrderId = 0;
		if (sortOrder.equals("S1")){
			sortOrderId = 0;
		} else if (sortOrder.equals("S2")){
			sortOrderId = 1;
		} else if (sortOrder.equals("S3")){
			sortOrderId = 2;
		} else if (sortOrder.equals("S4")){
			sortOrderId = 3;
		} else if (sortOrder.equals("S5")){
			sortOrderId = 4;
		} else if (sortOrder.equals("S6")){
			sortOrderId = 5;
		} else if (sortOrder.equals("S7")){
			sortOrderId = 6;
		} else if (sortOrder.equals("S8")){
			sortOrderId = 7;
		} else if (sortOrder.equals("S9")){
			sortOrderId = 8;
		} else if (sortOrder.equals("S10")){
			sortOrderId = 9;
		}
		
	    ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.MyAlertDialogStyle );
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
	    builder.setTitle(R.string.dialog_sort_title);
		

		builder.setSingleChoiceItems(R.array.preference_sort_view, sortOrderId, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			    // Relies on preference_sort_view and preference_sort_value having entries in the
			    // same order, since the picked index selects the stored value.
			    String[] strSortValues = getResources().getStringArray(R.array.preference_sort_value);

			    String strNewSortValue = strSortValues[which];
			    SharedPreferences.Editor editor = pref.edit();
			    sortOrder = strNewSortValue;
			    editor.putString("PREFERENCE_SORT", strNewSortValue);
			    // Written synchronously so that refreshList, which reads PREFERENCE_SORT back,
			    // sees the new value.
			    editor.commit();

				dialog.dismiss();
	            refreshList("","");
		    }
		})
		// Set the action buttons
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})

		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {	
			}
		});
	
		builder.show();

	}
	
	/**
	 * Sets context before pref, because the default preferences are read through it; analytics is
	 * set up here for the screen-view event in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo(TAG, "SmartPassword", "onCreate()");
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
		context = getActivity().getApplicationContext();
		appContext = getActivity().getApplicationContext();
    	imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        pref = PreferenceManager.getDefaultSharedPreferences(context);
	    firstRun = pref.getBoolean("PREFERENCE_APP_FIRST_RUN", true);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	}

	/**
	 * The item ids added here (1, 11, 8, 1008) are the cases onOptionsItemSelected handles. The
	 * simple-view item is checkable and its tick is synced from the stored preference.
	 */
	@Override
	// 메뉴 생성 - OptionsMenu
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		String strSort = MiscUtils.capitalize(getString(R.string.text_sort));
		String strDateFormat = MiscUtils.capitalize(getString(R.string.text_date_format));
		String strSimpleView = MiscUtils.capitalize(getString(R.string.text_simple_view));
		
		menu.add(0, 1, 0, strSort);
        menu.add(0, 11, 0, strDateFormat);
        MenuItem itemCheckable = menu.add(0, 8, 0, strSimpleView);
        itemCheckable.setCheckable(true);
        menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));

		try{
			boolean bChecked = pref.getBoolean("PREFERENCE_SIMPLE_VIEW",true);
			simpleView = bChecked;
            menu.findItem(8).setChecked(bChecked);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.logInfo(TAG, "SmartPassword", "onCreateView()");
		return inflater.inflate(R.layout.fragment_card_list,
                container, false);
	}

	@Override
	public void onDestroy() {
		Logger.logInfo(TAG, "SmartPassword", "onDestroy()");
		if (adView != null) {
			try
			{
				adView.destroy();
			}catch(Exception e){
			}
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Logger.logInfo(TAG, "SmartPassword", "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	// 옵션 메뉴가 선택되었을 때 호출 됨(옵션메뉴 아이템이 선택되었을 때 호출됨).
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
	      // Ids 1, 11 and 10 break and fall through to the superclass result; ids 1008 and 8
	      // report the item as handled.
	      switch (item.getItemId()) {
	      case 1:
		        showSortDialog();
	            break;
	      case 11:
	    	  showDateFormatDialog();
	            break;
	      case 1008:
	    	  AppLauncher.shareApp(getActivity());
	    	  return true;
          case 10:
              Intent intentSmartApps = new Intent(getActivity(), SmartAppsActivity.class);
              startActivity(intentSmartApps);
              break;
	      case 8:
		    try{
		        boolean checked = item.isChecked();
			    // Flips the check state and persists the new value before reloading, because
			    // refreshList reads simpleView back from preferences.
			    item.setChecked(checked ? false : true);
			    boolean bChecked = item.isChecked(); 
			    simpleView = bChecked;
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putBoolean("PREFERENCE_SIMPLE_VIEW", bChecked);
			    editor.commit();
			    
			    refreshList("","");
		    } catch (Exception e) {
		    }
		    return true;
	      }
	    return super.onOptionsItemSelected(item);
	}
    
	/**
	 * Pauses the banner, then saves the first visible row and how far its top sits from the list
	 * padding. For example, a row scrolled 30 px above the padding saves -30, and restoring with
	 * that offset shows it cut off the same way.
	 */
	@Override
	public void onPause() {
		Logger.logInfo(TAG, "SmartPassword", "onPause()");
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {
		}
		
		try{
			listviewPositionIndex = getListView().getFirstVisiblePosition();
			View v = getListView().getChildAt(0);
			listviewPositionTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
			Logger.logInfo(TAG, "SmartPassword", "onPause() listviewPositionIndex, listviewPositionTop : " + listviewPositionIndex + ", " + listviewPositionTop);
		} catch (Exception e) {
		}
		
		super.onPause();
	}

	@Override
	public void onRefresh() {
		refreshList("","");
		
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		swipeLayout.setRefreshing(false);
	} 

	/**
	 * Marks drawer entry 2 in the hosting MainActivity (a different host makes the cast fail,
	 * which is caught), logs a view_item analytics event naming this screen and resumes the
	 * banner.
	 */
	@Override
	public void onResume() {
		Logger.logInfo(TAG, "SmartPassword", "onResume()");
		super.onResume();
		
		try{
			((MainActivity) getActivity()).selectDrawerTitle(2);
			((MainActivity) getActivity()).setNavigationItemChecked(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 현재 화면보기
        Bundle analytics = new Bundle();
        analytics.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        analytics.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword" + "#" + TAG);
        analytics.putString(FirebaseAnalytics.Param.CONTENT_TYPE, TAG);
	    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, analytics);
		
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Logger.logInfo(TAG, "SmartPassword", "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

    /**
     * Runs on every start: it may open the editor once, wires the swipe layout, reloads the
     * resource arrays and the list, and sets up ads. Bundle.getInt gives 0 for a missing key, so
     * the editor opens only when DIRECT_EDIT_DBID was passed; missing arguments throw and are
     * caught.
     */
    @Override
	public void onStart() {
		Logger.logInfo(TAG, "SmartPassword", "onStart()");
		super.onStart();
		
		try{
			int directEditDbId = this.getArguments().getInt("DIRECT_EDIT_DBID");
			Logger.logInfo(TAG, "SmartPassword", "onActivityCreated() - directEditDbId : " + directEditDbId);
			Logger.logInfo(TAG, "SmartPassword", "onActivityCreated() - directEditDbId mRequestCode : " + mRequestCode);
			// The editor opens only for a positive id and only while mRequestCode is not 3789,
			// which it is set to once the editor has opened.
			if (directEditDbId > 0 && mRequestCode != 3789){
				Intent i = new Intent(context, EditCardActivity.class);
		    	i.putExtra( "INTENT_CARD_ID", directEditDbId);
		    	i.putExtra( "INTENT_REFER", 1);
				startActivity(i);			
				mRequestCode = 3789;
			}
		} catch (Exception e) {
		}
        swipeLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.swipe_layout);

        swipeLayout.setOnRefreshListener(this);



        mainLayout = (LinearLayout) this.getView().findViewById(R.id.main_layout);		
        mainLayout.setBackgroundResource(R.drawable.content_bg_01);
        
	    // These arrays must be loaded before refreshList, because queryCards reads
	    // cardCodeValues, iconArray and cardTints.
	    cardCodeValues = getResources().getStringArray(R.array.array_card_code);
	    cardNames = getResources().getStringArray(R.array.array_card_name);
        // onStart can run many times, so the TypedArray from the previous start is recycled before
        // a new one is obtained.
        if (iconArray != null) iconArray.recycle();
        iconArray = context.getResources().obtainTypedArray(R.array.array_card_icon);
        cardTints = getResources().getIntArray(R.array.array_card_tint);

		refreshList("","");

		// MobileAds 초기화
		MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// Test device ids from AppConfig are registered before any ad request is built in loadAd.
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
				.setTestDeviceIds(AppConfig.primaryHashes)
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		adContainer = getView().findViewById(R.id.ad_view_container);
		// Posting delays loadAd until the container has been attached and measured, so
		// computeAdSize can read a real width.
		adContainer.post(
				new Runnable() {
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
	
	@Override
	public void onStop() {
		Logger.logInfo(TAG, "SmartPassword", "onStop()");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.logInfo(TAG, "SmartPassword", "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * The view id is read but the result is not used, so clicks have no effect.
	 */
	@Override
	public void onClick(View view) {
		view.getId();
	}

    /**
     * Keeps only the list reference it is given and reads the fragment's simpleView field and
     * context while binding rows.
     */
    private class CardListAdapter extends BaseAdapter{
        private ArrayList items;
         
        public CardListAdapter(Context context, int textViewResourceId, ArrayList objects){
            items=objects;
        }
         
        public int getCount(){
            return items.size();
        }
         
        public Object getItem(int position){
            return items.get(position);
        }
         
        /**
         * Every row reports id 0; clicks resolve cards by position through cardIds instead.
         */
        public long getItemId(int position){
            return 0;
        }
        
        public boolean isChecked(int position) {
            return ((CardItem)items.get(position)).checked;
        }
         
        /**
         * Reuses a recycled row through the CardViewHolder stored in its tag, or inflates a new
         * one, then binds the title, three dates, icon and favorite checkbox. Exceptions are
         * caught, so a failed bind returns the view as it was.
         */
        public View getView(final int position, View v, ViewGroup parent) {
            try {
                final CardItem item = (CardItem)items.get(position);
                if(item != null){
                	CardViewHolder holder;
                	if(v==null){
                		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                		v = vi.inflate(R.layout.fragment_card_list_item, null);
                		holder = new CardViewHolder();
	                    
                		holder.titleText = (TextView) v.findViewById(R.id.text01);
                        
                        holder.favoriteCheck = (CheckBox) v.findViewById(R.id.checkFavorite);
                        
                        holder.titleInnerLayout = (LinearLayout)  v.findViewById(R.id.linearTitleInner);
                        
                        holder.regDateText = (TextView) v.findViewById(R.id.text02);
                        holder.updateDateText = (TextView) v.findViewById(R.id.text03);
                        holder.viewDateText = (TextView) v.findViewById(R.id.text04);
                        
                        holder.iconImage = (ImageView) v.findViewById(R.id.icon01);
                        
                        v.setTag(holder);
                	}else{
                		holder = (CardViewHolder)v.getTag();
                	}
                    
	                    holder.favoriteCheck.setChecked(((CardItem)items.get(position)).checked);
	
	                    // A new listener is attached on each bind so it captures this row's
	                    // position. A tap flips the item's checked flag and writes it through
	                    // updateFavorite; the list is not reloaded, so an unticked card stays
	                    // visible until the next refresh.
	                    holder.favoriteCheck.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
	                            boolean newState = !((CardItem)items.get(position)).isChecked();
	                            ((CardItem)items.get(position)).checked = newState;
	                            
	                            try {
		                            if (newState == true) {
		                                updateFavorite(item.getId(),"Y");
	                                    Logger.logInfo(TAG, "SmartPassword", "holder.check01.setOnClickListener - newState : Y");   
		                            } else {
		                            	updateFavorite(item.getId(),"N");
		                                Logger.logInfo(TAG, "SmartPassword", "holder.check01.setOnClickListener - newState : N");
	                                }
	                            } catch (Exception e) {
	                            	e.printStackTrace(); 
	                            }
	                        }
	                    });
                	
                    if(holder.titleText != null){
                    	holder.titleText.setText(item.getTitle());
                    }
                    
                    
                    if(holder.regDateText != null){
		    	    	try{
			    	    	// Dates are stored as seconds since the epoch, so they are multiplied
			    	    	// by 1000 for milliseconds (for example "60" becomes 60000 ms). A null
			    	    	// or non-numeric value throws NumberFormatException, which leaves the
			    	    	// text as the recycled row had it.
			    	    	java.util.Date date = new Date(Integer.parseInt(item.getRegDate())*1000L);
			    	    	holder.regDateText.setText(" " + DateFormatUtils.formatDate(getActivity(), date));
		    	    	} catch (NumberFormatException e) {
		    	    		e.printStackTrace();
		    	    	}
	    	    	}
                    
                    
                    
                    if(holder.updateDateText != null){	
		    	    	try{
			    	    	java.util.Date date = new Date(Integer.parseInt(item.getUpdateDate())*1000L);
			    	    	holder.updateDateText.setText(" " + DateFormatUtils.formatDate(getActivity(), date));
		    	    	} catch (NumberFormatException e) {
		    	    		e.printStackTrace();
		    	    	}
	    	    	}
                    
                    if(holder.viewDateText != null){	
		    	    	try{
			    	    	java.util.Date date = new Date(Integer.parseInt(item.getViewDate())*1000L);
			    	    	holder.viewDateText.setText(" " + DateFormatUtils.formatDate(getActivity(), date));
		    	    	} catch (NumberFormatException e) {
		    	    		e.printStackTrace();
		    	    	}
	    	    	}
                    

                    
                    
                    if(holder.iconImage != null){
                    	try{
                    		holder.iconImage.setImageDrawable(item.getIcon());
                    		holder.iconImage.setColorFilter(item.getTint());
                    	} catch (Exception e) {
                    		e.printStackTrace();
                    	}
	                }
                    
                    try{
                    	
	                    // Simple view hides the inner title layout and all three dates, leaving
	                    // the title, icon and checkbox.
	                    if (simpleView == true){
	                    	holder.titleInnerLayout.setVisibility(View.GONE);
	                    	holder.regDateText.setVisibility(View.GONE);
	                    	holder.updateDateText.setVisibility(View.GONE);
	                    	holder.viewDateText.setVisibility(View.GONE);
	                    } else {
	                    	holder.titleInnerLayout.setVisibility(View.VISIBLE);
	                    	holder.regDateText.setVisibility(View.VISIBLE);
	                    	holder.updateDateText.setVisibility(View.VISIBLE);
	                    	holder.viewDateText.setVisibility(View.VISIBLE);
	                    }
	                    
	                    // the "no items" placeholder row has a negative id
	                    if (item.getId() < 0){
	                    	holder.titleInnerLayout.setVisibility(View.GONE);
	                    	holder.iconImage.setVisibility(View.GONE);
	                    	holder.regDateText.setVisibility(View.GONE);
	                    	holder.updateDateText.setVisibility(View.GONE);
	                    	holder.viewDateText.setVisibility(View.GONE);
	                    	holder.favoriteCheck.setVisibility(View.GONE);
	                    }

	                    // Set again after visibility changes so the tick matches the item's
	                    // current checked flag.
	                    holder.favoriteCheck.setChecked(isChecked(position));
                    
		             } catch (Exception e) {
		            	 e.printStackTrace();
		             }

                }
            }catch(ArrayIndexOutOfBoundsException e){
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the bound view; if an exception hit before inflation with no recycled view,
            // this is null.
            return v;
        }
    }

}
