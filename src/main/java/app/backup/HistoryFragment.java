/*
 * Shows the card log history as a selectable list. Each resume calls reloadList, which records the
 * search mode and text and starts startLoading. queryHistory then joins TB_CARD_LIST with
 * TB_CARD_LOGS on an io thread and fills parallel arrays and the rows list, and onLoadFinished on
 * the main thread installs a HistoryAdapter over those rows. Checkbox changes in the adapter add
 * or remove list positions in checkedPositions, and setFooterMode shows the selection footer while
 * that list is non-empty; its buttons select, clear or delete the checked logs by position through
 * logIds, or delete every log, then reload. A banner ad is sized to its container after layout,
 * and is paused, resumed and destroyed with the fragment.
 */
package app.backup;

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

import java.util.ArrayList;
import java.util.Date;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;
import app.db.DbManager;
import app.model.CardLogItem;
import app.model.HistoryItemHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.joda.time.DateTime;

public class HistoryFragment extends ListFragment implements android.view.View.OnClickListener{

	/**
	 * Parallel arrays filled by queryHistory, each of length rowCount and indexed by list
	 * position, so list position i, cardIds[i] and logIds[i] all describe the same log row; the
	 * click listener and the delete dialog depend on that match.
	 */
	String[] codes;
	String[] favorites;
	
	String[] titles;
	String[] regDates;
	String[] updateDates;
	String[] viewDates;
	String[] useCounts;
	Integer[] cardIds;
	Integer[] logIds;
	
	Integer[] cardLinkIds;
	String[] logKinds;
	String[] logDates;
	
	
	String[] navItems;
	/**
	 * Number of rows the last query returned; onLoadFinished shows a single placeholder row when
	 * it is 0.
	 */
	int rowCount;
	InputMethodManager inputManager;
    /**
     * CardLogItem rows backing the adapter; queryHistory replaces it with a new list on each load,
     * and onLoadFinished appends the placeholder row when the query found none.
     */
    ArrayList rows;
    boolean toastEnabled;
    /**
     * Either "SEARCH" or "LIST", set by reloadList; the delete dialogs pass it back to reloadList
     * so the list reloads with the same filter.
     */
    private String listMode; 
	String searchText; 
	int[] rowStates; 
	ListView listView; 
	
	SharedPreferences prefs; 
	/**
	 * Boxed list positions of the checked rows, created afresh by each HistoryAdapter, so every
	 * reload empties the selection. Entries stay unique: the checkbox listener returns before
	 * adding a position already present, and selectAll checks contains first.
	 */
	ArrayList checkedPositions; 
	int selectedPosition = -1;
	
	private Button removeAllButton; 
	private Button selectAllButton; 
	private Button deselectAllButton; 
	private ImageButton removeItemButton; 
	private ImageButton cancelButton; 
	
    
    String sortOrder;
    /**
     * loadStart is set in reloadList and loadEnd in onLoadFinished; their difference is only
     * logged.
     */
    long loadStart = 0;
    long loadEnd = 0;
    
    private AdView adView;
    private FrameLayout adContainer;
    private FirebaseAnalytics analytics;

    HistoryAdapter historyAdapter = null;
    /**
     * Main-looper handler built in onResume; a message with what 502 refreshes the adapter through
     * onWorkerMessage.
     */
    private Handler handler;

 	/**
 	 * Scroll position saved in onPause and reapplied by onLoadFinished, so coming back to the
 	 * fragment, which reloads the list, lands on the same rows.
 	 */
 	int listIndex = 0;
 	int listTop = 0;   

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Logger.logInfo("HistoryFragment", "SmartPassword", "onCreate()");
        super.onCreate(savedInstanceState);
        
        this.analytics = FirebaseAnalytics.getInstance(getActivity()); 

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);

        // Get the system service
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        
        // Copy the navigation items from resources
        navItems = getResources().getStringArray(R.array.nav_drawer_items);

    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("HistoryFragment", "SmartPassword", "onCreateView()");
    	
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo("HistoryFragment", "SmartPassword", "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
	}
    
	@Override
	public void onStart() {
        Logger.logInfo("HistoryFragment", "SmartPassword", "onStart()");
		super.onStart();

		// Views are looked up on each start and the fragment registers itself as their click
		// listener; onClick dispatches on the view id.
		removeAllButton = (Button) getView().findViewById(R.id.buttonRemoveAll); 
		selectAllButton = (Button) getView().findViewById(R.id.buttonSelectAll); 
		deselectAllButton = (Button) getView().findViewById(R.id.buttonDeselectAll); 
		removeItemButton = (ImageButton) getView().findViewById(R.id.buttonRemoveItem); 
		cancelButton = (ImageButton) getView().findViewById(R.id.buttonCancel); 

		removeAllButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deselectAllButton.setOnClickListener(this);
		removeItemButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Read on each start, so a change to the toast preference takes effect the next time the
		// fragment starts. It gates only the confirmation toasts, not the error toast or the
		// search text toast.
		toastEnabled = prefs.getBoolean("PREFERENCE_TOAST", true);

		MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
	    	  @Override
	    	  public void onInitializationComplete(InitializationStatus initializationStatus) {}
	    	});
		
		// Requests from devices whose ids are listed in AppConfig.primaryHashes are served as test
		// ads.
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(AppConfig.primaryHashes).build());
		
		adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);

		// Posting defers the load until the container has been laid out, so createAdSize can read
		// a real width; any exception from the load is printed and the fragment carries on without
		// an ad.
		adContainer.post(new Runnable() {
		    @Override
		    public void run() {
				adContainer.setVisibility(View.VISIBLE);
		        try {
		        	loadBannerAd(); 
		        } catch (Exception e) {
		          e.printStackTrace();
		        }
		    }
		});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Only item 1008 is added here, so of the two ids handled in onOptionsItemSelected only
		// the share action comes from this menu.
		menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        // Both handled ids still reach the superclass call, whose result is returned.
        switch (item.getItemId()) {
        case 1007:
	        {
				Intent updateIntent = new Intent(getActivity(), SmartAppsActivity.class);
				startActivity(updateIntent); 
		    
	        }
            break;
        case 1008:
        {
        	 
        	AppLauncher.shareApp(getActivity());

        }
        break;
        } 
		
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	public void onResume() {
		
		Logger.logInfo("HistoryFragment", "SmartPassword", "onResume()");
		super.onResume();

		// The cast assumes the host is MainActivity; any failure is caught and printed. Index 3
		// marks this screen's drawer title and navigation item.
		try {
			((MainActivity) getActivity()).selectDrawerTitle(3);
			((MainActivity) getActivity()).setNavigationItemChecked(3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The list is reloaded on every resume with no filter, so a search result is replaced by
		// the full list when the fragment comes back.
		reloadList("",""); 

		// Created after reloadList; the load itself delivers its result through RxJava, not
		// through this handler.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onWorkerMessage(msg);
			}
		};
	
		
	    Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#HistoryFragment");
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "HistoryFragment");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);	

		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {

		}
		
	}

	/**
	 * Only what 502 is acted on; other messages are ignored. notifyDataChanged redraws every row
	 * regardless of the item passed, and does nothing before an adapter exists.
	 */
	private void onWorkerMessage(Message msg) {
		switch (msg.what) {
		case 502:
			notifyDataChanged((CardLogItem) msg.obj); 
			break;
		}
	}
	
	private void notifyDataChanged(CardLogItem item) {
		if (getListAdapter() != null) {
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Written on the io thread by queryHistory and read and cleared on the main thread by
	 * onLoadFinished, so an error is shown once.
	 */
	String errorMessage = null;
	
	private void startLoading(String mode) 
	{

		try { 
			Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundTask() onPreExecute"); 

			// The dialog is passed through to onLoadFinished, which dismisses it. A failure to
			// show it is printed and the load still starts.
			final ProgressDialog dialog = MiscUtils.createProgressDialog(getActivity());

    	    try {
    	    	dialog.show();
    	    } catch (InflateException e) {
    	        e.printStackTrace();
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }

			// Query in the background, deliver the result on the main thread
			loadSubscription = Observable.fromCallable(() -> queryHistory()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			  .subscribe(result -> onLoadFinished(dialog, result));  
			
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
	
	
	/**
	 * Subscription of the running load; onLoadFinished disposes it once the result is handled, and
	 * onDestroy disposes it too.
	 */
	Disposable loadSubscription; 
	
	
	/**
	 * Runs on an io thread and fills the shared arrays, rows and rowCount that onLoadFinished
	 * reads on the main thread after delivery. Errors are caught and their message kept in
	 * errorMessage; the cursor is closed in every case. The returned value is always FALSE.
	 */
	private Boolean queryHistory() {

		Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundTask() doInBackground");  

		Cursor mCursor = null;
		try{
			String whereClause = "";
			if ( searchText != null && searchText.length() > 0) {
				// Single quotes in the search text are doubled so they stay inside the SQL
				// literal: searching it's gives and CL_TITLE like '%it''s%'. The % on each side
				// matches the text anywhere in the title.
				whereClause = " and CL_TITLE like '%" + searchText.replace("'", "''") + "%' " ;
			}

			Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob whereClase : " + whereClause);

			rows = new ArrayList();

			// The join yields one row per log entry, so a card with three logs appears three
			// times, newest log first by CG_REGDATE. This column order fixes the cursor indexes
			// read below: 0 is the card _id, 8 the log's CL_ID and 11 the log's own _id.
			String sql = " select  a._id, a.CT_CODE, a.CL_TITLE, a.CL_FAVORITE, a.CL_REGDATE, a.CL_UPDATE, a.CL_VIEWDATE, a.CL_USE, b.CL_ID, b.CG_KIND, b.CG_REGDATE, b._id from TB_CARD_LIST a " +
				      " ,TB_CARD_LOGS b " +
				      " where a._id = b.CL_ID" +  
				             whereClause + 
				      " order by CG_REGDATE desc  "; 	
			
			Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob sql :" + sql );

			mCursor = DbManager.getInstance(getActivity()).fetchRawQuery("HistoryFragment", sql, null);

			// rowCount sizes every array below; iIndex advances only when a row is read without an
			// exception.
			rowCount = mCursor.getCount();

			Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());

			// On an empty result the cursor is already after the last row, so the loop body never
			// runs and every array has length 0.
			mCursor.moveToFirst();

			cardIds = new Integer[rowCount];
			codes = new String[rowCount];
			titles = new String[rowCount];
			regDates = new String[rowCount];
			updateDates = new String[rowCount];
			viewDates = new String[rowCount];
			useCounts = new String[rowCount];
			favorites = new String[rowCount];
			
			cardLinkIds = new Integer[rowCount];
			logKinds = new String[rowCount];
			logDates = new String[rowCount];
			logIds = new Integer[rowCount];
			
			rowStates = new int[rowCount];

			// One drawable is loaded once and shared by every row item.
			Drawable genericExpanded = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_box_black_48dp);

			int iIndex = 0;
			while ( ! mCursor.isAfterLast() ) {

				try {
				
					cardIds[iIndex] = mCursor.getInt(0);
					codes[iIndex] = mCursor.getString(1);
					titles[iIndex] = mCursor.getString(2);
					favorites[iIndex] = mCursor.getString(3);
					regDates[iIndex] = mCursor.getString(4);
					updateDates[iIndex] = mCursor.getString(5);
					viewDates[iIndex] = mCursor.getString(6);
					useCounts[iIndex] = mCursor.getString(7);
					
					cardLinkIds[iIndex] = mCursor.getInt(8);
					logKinds[iIndex] = mCursor.getString(9);
					logDates[iIndex] = mCursor.getString(10);
					logIds[iIndex] = mCursor.getInt(11);
					
					rowStates = new int[rowCount];
					
					Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob doInBackground() alarm - db_ID, dbCode, dbTitle, dbRegdate, dbUpdate, dbUse, dbIsFavorite :"
																		+ cardIds[iIndex] + ", "
																		+ codes[iIndex] + ", "
																		+ titles[iIndex] + ", "
																		+ regDates[iIndex] + ", "
																		+ updateDates[iIndex] + ", "
																		+ viewDates[iIndex] + ", "
																		+ useCounts[iIndex] + ", "
																		+ favorites[iIndex] + ", "
																		+ cardLinkIds[iIndex] + ", "
																		+ logKinds[iIndex] + ", "
																		+ logDates[iIndex] + ", "
																		+ logIds[iIndex] 
					); 

					
					// Rows are appended in cursor order, so a row's place in rows equals iIndex
					// and stays aligned with the arrays.
					CardLogItem row = new CardLogItem(codes[iIndex], titles[iIndex], regDates[iIndex], updateDates[iIndex],viewDates[iIndex], genericExpanded, 0, cardIds[iIndex], favorites[iIndex], cardLinkIds[iIndex], logKinds[iIndex], logDates[iIndex] );	
	
					rows.add(row);

					iIndex++;
	
				} catch (Exception e) {
					
				} 

				mCursor.moveToNext();
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			errorMessage = e.getMessage(); 
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage(); 
		} finally {
			if (mCursor != null) mCursor.close();
		}
      
		return Boolean.FALSE; 
	}
	
	/**
	 * Runs on the main thread. When the query returned no rows, a single placeholder item with the
	 * no-items text is shown in either mode, so the list is never empty; tapping it finds no
	 * cardIds entry, and the click listener catches the index exception.
	 */
	private void onLoadFinished(ProgressDialog dialog, Boolean result) {

		if ( errorMessage != null ) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();				
			errorMessage = null;
		}
		
		try {
			if ( rowCount > 0 ) {	
				// Creating an adapter also replaces checkedPositions with an empty list, so the
				// size check below finds no selection after any branch and hides the footer.
				historyAdapter = new HistoryAdapter(getActivity(),R.layout.fragment_history,rows);
				setListAdapter(historyAdapter);	
			}	else {
				if ( this.listMode.equals("SEARCH")) { 
					
					CardLogItem row =  new CardLogItem("", getString(R.string.text_no_items),"","","",null, -1, -1, "N", -1, "", ""); 
					rows.add(row);	
					
					historyAdapter = new HistoryAdapter(getActivity(),R.layout.fragment_history,rows);
					setListAdapter(historyAdapter);	
					
				} else {
		    		CardLogItem row = new CardLogItem( "", getString(R.string.text_no_items),"", "", "", null, -1, -1, "N", -1, "", "" );
		    		
		    		rows.add(row);	
					
		    		historyAdapter = new HistoryAdapter(getActivity(),R.layout.fragment_history,rows);
					setListAdapter(historyAdapter);	
				}
			}

			if ( checkedPositions.size() < 1 ) {
				setFooterMode(1);
			}

			// The click listener is set again on every load, replacing the previous one.
			listView = getListView();			
			listView.setOnItemClickListener(itemClickListener); 

			try {
				Logger.logInfo("HistoryFragment", "SmartPassword", "onPostExecute() listviewPositionIndex, listviewPositionTop : " + listIndex + "," + listTop);
				// Position 0 needs no restore. listTop is the first visible row's offset from the
				// list's top padding, as measured in onPause.
				if (listIndex > 0 ) {
					getListView().setSelectionFromTop(listIndex, listTop);
				}
			} catch (Exception e) {

			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 		
		
		
		loadEnd = System.currentTimeMillis();
		Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob onPostExecute() mEnd01");  

		// Dividing by 1000.0 gives seconds: a load started 1250 ms earlier logs 1.25. Since
		// loadStart is set in reloadList, the interval includes showing the dialog and the query.
		String timeInterval =  "LOADING TIME : " + ((loadEnd - loadStart)/1000.0) ; 

		Logger.logInfo("HistoryFragment", "SmartPassword", "BackgroundJob onPostExecute() " + timeInterval);  
		
		try {
		    dialog.dismiss();
		    
		} catch (IllegalArgumentException e) {
		        e.printStackTrace();
		} catch (Exception e) {
		        e.printStackTrace();
		}

		loadSubscription.dispose();	
	}
	
    /**
     * Create an ad size based on the ad container's width.
     */
    private AdSize createAdSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // getWidth returns 0 until the container has been laid out, which is why onStart posts the
        // load.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive banner: a 1080 px container at density 2.75 gives
        // 392 dp, the fraction dropped by the int cast.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }
    
	private void loadBannerAd() {

        try {  
            // Any previous ad is destroyed and the container emptied before the new one is added,
            // so repeated starts keep a single AdView. Exceptions are ignored, leaving the
            // container without an ad.
            if (adView != null) adView.destroy();
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            
        	adContainer.removeAllViews();
            adContainer.addView(adView);

            AdSize adSize = createAdSize();
            adView.setAdSize(adSize);

        	AdRequest adRequest = new AdRequest.Builder().build(); 
        	
        	adView.loadAd(adRequest); 

        	
        } catch (Exception e) {
        }
       
	}
	
	/**
	 * Maps the tapped position to cardIds[position] and opens ViewCardActivity with that id and
	 * refer code 4; the position matches the arrays because rows is built in the same order.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){


		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
			Logger.logDebug("HistoryFragment", "SmartPassword", "appPosition:" + position);
			
			try {
			
				int cardId = cardIds[position];
			
				Logger.logDebug("HistoryFragment", "SmartPassword", "position:" + position + ",getRowid:" + cardId);

				Intent openIntent = new Intent(getActivity(), ViewCardActivity.class); 
				openIntent.putExtra("INTENT_CARD_ID",  cardId);
				openIntent.putExtra("INTENT_REFER", 4);
				MiscUtils.startActivitySafely(getActivity(), openIntent);
		
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
        Logger.logInfo("HistoryFragment", "SmartPassword", "onSaveInstanceState()");

		super.onSaveInstanceState(outState);
        
	}

	@Override
	public void onStop() {
		
        Logger.logInfo("HistoryFragment", "SmartPassword", "onStop()");

		super.onStop();
	}
	
	@Override
	public void onPause() {

		Logger.logInfo("HistoryFragment", "SmartPassword", "onPause()");

		try {
			// Saves the first visible position and its pixel offset: a first row whose top is at
			// -30 with padding 8 stores listTop -38, which setSelectionFromTop puts back. Any
			// failure here, such as no list view, is ignored.
			listIndex = getListView().getFirstVisiblePosition();
		    View v = getListView().getChildAt(0);
		    listTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
			Logger.logInfo("HistoryFragment", "SmartPassword", "onPause() listviewPositionIndex, listviewPositionTop : " + listIndex + ", " + listTop);
		} catch (Exception e) {

		}

		try {
			// The banner is paused while the fragment is not in the foreground and resumed in
			// onResume.
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {

		}
		
		super.onPause();
		
	}

	
	@Override
	public void onDestroyView() {
		
        Logger.logInfo("HistoryFragment", "SmartPassword", "onDestroyView()");

		super.onDestroyView();
		
	}

	@Override
	public void onDetach() {
		
        Logger.logInfo("HistoryFragment", "SmartPassword", "onDetach()");
		
		super.onDetach();
		
	}
	
	@Override
	public void onDestroy() {
		
        Logger.logInfo("HistoryFragment", "SmartPassword", "onDestroy()");
        
        try {
	        // The AdView is destroyed here rather than in onDestroyView, so it lives as long as
	        // the fragment.
	        if (adView != null) {
				adView.destroy();
			}
        } catch (Exception e) {

        }
        // A load still running must not reach this fragment once it is gone.
        if (loadSubscription != null) loadSubscription.dispose();
        
        super.onDestroy();
        
	}
	 
	/**
	 * Only ("SEARCH", non-empty text) filters the list; any other pair, for example ("SEARCH",
	 * ""), resets to LIST mode with an empty search text. The search text is shown in a toast
	 * before the load starts.
	 */
	public void reloadList(String strSearch01, String strSearch02) {

		loadStart = System.currentTimeMillis();
		Logger.logInfo("HistoryFragment", "SmartPassword", "refreshList() mStart01");  

		sortOrder = prefs.getString("PREFERENCE_SORT", "S1");

		Logger.logInfo("HistoryFragment", "SmartPassword", "refreshList() - strSearch01, strSearch02 : " + strSearch01 + ", " + strSearch02);

    	if (strSearch01.equals("SEARCH") && strSearch02.length() > 0) {
    		this.listMode = strSearch01;
    		this.searchText = strSearch02;

			Toast.makeText(getActivity(), searchText, Toast.LENGTH_SHORT).show();				
    	} else {
    		this.listMode = "LIST";
    		this.searchText = "";
    	}

		startLoading("get");

	}

	public void deselectAll(){
    	int sels = listView.getCount();	
    	
    	Logger.logInfo("HistoryFragment", "SmartPassword", "setNoteUnSelectAll() sels :" + sels);  
    	
    	for ( int i = 0; i < sels; i++ ) {
			try {

				// getCount counts all rows, but getChildAt only has views for rows on screen.
				// Indices without a view give null, and the resulting NullPointerException is
				// caught. Each setChecked goes through the row listener; the rows off screen are
				// dropped from checkedPositions below, and the footer hidden.
				View v = listView.getChildAt(i) ;
		    	CheckBox chk01 =  (CheckBox) v.findViewById(R.id.check01);

	   		    Logger.logInfo("HistoryFragment", "SmartPassword", "here :" + i);

		    	chk01.setChecked(false);
   			
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// Clearing after the loop drops positions of rows that had no view; unchecking visible
		// rows has already removed theirs through the listener.
		checkedPositions.clear();
		setFooterMode(1);
    	
		if (toastEnabled == true) { 
			Toast.makeText(getActivity(), R.string.toast_unselect_all, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Visible rows are checked through their checkboxes, whose listener adds each position and
	 * shows the footer; the second loop adds the remaining positions. With 40 rows and the first
	 * 10 on screen, the first loop checks 10 boxes and the second adds positions 10 to 39.
	 */
	public void selectAll(){

		int sels = listView.getCount();	

    	Logger.logInfo("HistoryFragment", "SmartPassword", "setNoteSelectAll() sels :" + sels);  

    	for ( int i = 0; i < sels; i++ ) {
			try {
				View v = listView.getChildAt(i) ;
				CheckBox chk01 =  (CheckBox) v.findViewById(R.id.check01);
	   
   		    	Logger.logInfo("HistoryFragment", "SmartPassword", "here :" + i);

		    	chk01.setChecked(true);

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// the rows off screen have no view to check; they are selected by position
		for ( int i = 0; i < sels; i++ ) {
			if ( !checkedPositions.contains(i) ) checkedPositions.add(i);
		}
    	
		if (toastEnabled == true) { 
			Toast.makeText(getActivity(), R.string.toast_select_all, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Adapter over rows whose constructor resets checkedPositions. getItem returns the row's title
	 * rather than the item itself.
	 */
	private class HistoryAdapter extends BaseAdapter {

		private ArrayList items;

		public HistoryAdapter(Context context, int layoutResourceId,
				ArrayList items) {
			
			this.items = items;
			checkedPositions = new ArrayList(); 
		}

		public String getItem(int position) {
            final CardLogItem item = (CardLogItem)items.get(position);

            return item.getTitle();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through the HistoryItemHolder tag. Because a recycled view still
		 * shows the check state of an earlier row, the state is restored here from
		 * checkedPositions.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			 final CardLogItem item = (CardLogItem)items.get( position );
			 
             if (item != null) {

            	 
            	 HistoryItemHolder holder = null;

                 if (convertView == null) {
                     LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(            
                         	Context.LAYOUT_INFLATER_SERVICE);   
                     
                     convertView = vi.inflate(R.layout.fragment_history_items , null);
                     
                     holder = new HistoryItemHolder();
                     
                     holder.sTitle = (TextView)convertView.findViewById(R.id.textTitle);
                     holder.sDate = (TextView)convertView.findViewById(R.id.textDate);                     
                     holder.sCheck01 = (CheckBox)convertView.findViewById(R.id.check01);
                     holder.sKind = (TextView)convertView.findViewById(R.id.textKind);

                     convertView.setTag(holder);
                     
                 } else {
                     holder = (HistoryItemHolder) convertView.getTag();
                 }
                 
                 holder.listBackground = (LinearLayout) convertView.findViewById(R.id.listBackgroundColor);
                 
                 CheckBox sCheck01 = (CheckBox) convertView.findViewById(R.id.check01); 
                 
                 
                 if (sCheck01 != null) { 
				        
                	 // A new listener is attached on every bind and captures this row's position,
                	 // so a recycled checkbox reports the row it now shows. It is set before the
                	 // state is restored below; setChecked calls it only on a real change, and in
                	 // both restore cases the list already matches, so the list stays as it is.
                	 sCheck01.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
			                 
			                 // True if this checkbox is selected, or false if the checkbox is not selcted
				        	if (isChecked == false) {
				        	
				        		for ( int k = 0; k < checkedPositions.size(); k++ ) {
				        			
				        			if ( (Integer) checkedPositions.get(k) == position ) {
				        				// remove(int) removes by index k, not by value, which is
				        				// why the loop finds the index first; break stops after
				        				// the single match.
				        				checkedPositions.remove(k);
				        			    break;
				        			}
				        		} 
						        
						        
				        	} else {
				        		
				        		// Already selected: nothing changes
				        		for ( int k = 0; k < checkedPositions.size(); k++ ) {
				        			if ( (Integer) checkedPositions.get(k) == position ) {
				        				return;
				        			}
				        		}
				        		
				        		checkedPositions.add(position);
				        		
				        	} 
				        	
				        	// The footer follows the selection: shown while any position is
				        	// checked, hidden when the last one is cleared.
				        	if ( checkedPositions.size() > 0 ) {
				        		setFooterMode(2);
				        		
				        	} else {
				        		setFooterMode(1);
				        	}
				    	
				        } 
				    });
		
				    int isInside = 0; 
				        
				    for ( int j = 0; j < checkedPositions.size(); j++ ) {

				    	if ( (Integer) checkedPositions.get(j) == position ) { 
		    			    		
				    			sCheck01.setChecked(true);
				    			isInside = 1;
				        		break;
				          }
				    }

				    if (isInside != 1 ) {
				    	sCheck01.setChecked(false);
				    }
				    
                 }

                 if (holder.sTitle != null) {
			             if (item.getTitle() == "NULL") {
			            	 holder.sTitle.setText(getString(R.string.text_no_items));
			            	 holder.sTitle.setSingleLine();
			            	 holder.sTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			            	 holder.sTitle.setSelected(true); 
			            	 holder.sCheck01.setVisibility(View.GONE);
			            	 
			             } else {
			            	 holder.sTitle.setText(item.getTitle());
			             }  
              	 }

                 	 
                 if (holder.sDate != null) {

                 	 // The stored date is in seconds; multiplying by 1000L in long arithmetic
                 	 // gives milliseconds, so "60" becomes 60000. An empty date, as on the
                 	 // placeholder, skips this.
                 	 if ( item.getDate().length() > 0 ) {
                              	 
	                              	 Date date = new Date(Integer.parseInt(item.getDate()) * 1000L ); 

	                              	 DateTime logDate = new DateTime(date);	

		                            String dateTime = logDate.toString(DateFormatUtils.getDateTimePattern(getActivity()));

		                              	 holder.sDate.setText("" + dateTime);
		                              	
		                     	} 

                 }
                 
                 
                 if ( holder.sKind != null ) {

                	 // The kind code is turned into a label by logKindLabel; an unknown code shows
                	 // an empty label.
                	 if ( item.getKind().length() > 0 ) {
                		 
                		 holder.sKind.setText("" + logKindLabel(item.getKind()));
                		 
                	 }

                 }
                 
                 
                 // A negative id hides the date, kind and checkbox and lets the title wrap over
                 // several lines.
                 if (item.getId() < 0) {
             		holder.sDate.setVisibility(View.GONE);
             		holder.sKind.setVisibility(View.GONE);
             		holder.sCheck01.setVisibility(View.GONE);
             		
                	holder.sTitle.setSingleLine(false);
                 }
                 
             }

             return convertView;
		}

	}
	
	/**
	 * Maps log kind codes "1" to "5" to their string resources; any other code yields an empty
	 * string.
	 */
	public String logKindLabel(String logKind) {
	
		String logKindString = "";
		if (logKind.equals("1")) {
			logKindString = getString(R.string.text_log_kind_01);
		} else if (logKind.equals("2")) {
			logKindString = getString(R.string.text_log_kind_02);
		} else if (logKind.equals("3")) {
			logKindString = getString(R.string.text_log_kind_03);
		} else if (logKind.equals("4")) {
			logKindString = getString(R.string.text_log_kind_04);
		} else if (logKind.equals("5")) {
			logKindString = getString(R.string.text_log_kind_05);
		}
		
	
	    return logKindString;  
	    
	}
	
	/**
	 * After confirmation deletes every TB_CARD_LOGS row with _id of 0 or more, then reloads with
	 * the current mode and search text. Cancel only shows a toast, when toasts are enabled.
	 */
	private void showRemoveAllDialog() {

		Logger.logInfo("HistoryFragment", "HistoryFragment", "removeAllFromTrashDialog() sels : ");
		
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
	        .setIcon(R.drawable.ic_delete_grey_24dp)
			.setTitle(R.string.dialog_delete_title)
			.setMessage(R.string.dialog_delete_all_detail)			
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
		                public void onClick(DialogInterface dialog, int which) {  
			                		DbManager.getInstance(getActivity()).runRawQuery("HistoryFragment", "delete from TB_CARD_LOGS where _id >= 0");
		                	
		            		reloadList(listMode, searchText);
		                } 
		        }) 
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	if (toastEnabled == true) {  
		    					Toast.makeText(getActivity(), R.string.toast_cancel, Toast.LENGTH_SHORT).show();
		                	}
		                }
		        }) 
		        .create();
		dialog.show();
	}

    /**
     * sels is taken when the dialog opens. On OK each checked position indexes logIds to get that
     * log's own _id, and one delete runs per position; a position outside logIds is caught and
     * skipped before the list reloads.
     */
    private void showDeleteSelectedDialog() {
		
    	final int sels = checkedPositions.size();	

	    Logger.logInfo("HistoryFragment", "HistoryFragment", "deleteSelectDialog() sels : " + sels);
    	
    	if (sels == 0) {
    		Toast.makeText(getActivity(), R.string.toast_no_app_selected, Toast.LENGTH_SHORT).show();
    	} else {
			
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
		        .setIcon(R.drawable.ic_delete_grey_24dp)
				.setTitle(R.string.dialog_delete_title)
				.setMessage(R.string.dialog_delete_detail)			
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			                public void onClick(DialogInterface dialog, int which) { 
			                    
			            	    int itemPosition = 0;

			            		for ( int i = 0; i < sels; i++ ) {
			            			try {
			            				
			            				itemPosition = (Integer) checkedPositions.get(i);

				            		    Logger.logInfo("HistoryFragment", "HistoryFragment", "deleteSelectDialog() itemPosition : " + itemPosition);

			            				Logger.logInfo("HistoryFragment", "HistoryFragment", "deleteSelectDialog()  dbLogID[" + itemPosition + "] : " + logIds[itemPosition]);

				            		    DbManager.getInstance(getActivity()).runRawQuery("HistoryFragment", "delete from TB_CARD_LOGS where _id =" + logIds[itemPosition] + " " );
			            				
			            			} catch (ArrayIndexOutOfBoundsException e) {
			            				e.printStackTrace();
			            			}
			            			
			            		}
			            		
			            		if (toastEnabled == true) {
		            			
			            			Toast.makeText(getActivity(), R.string.toast_clear_selected_items, Toast.LENGTH_SHORT).show();
			            		}
			            		
			            		reloadList(listMode, searchText);        			                		
			                } 
			        }) 
			        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	if (toastEnabled == true) {  
			    					Toast.makeText(getActivity(), R.string.toast_cancel, Toast.LENGTH_SHORT).show();
			                	}
			                }
			        }) 
			        .create();
			dialog.show();
    	
    	} 
    	
	}  
    
    /**
     * Visibility changes only when it differs from the current state, so repeated calls with the
     * same status do not replay the animation; values other than 1 and 2 do nothing.
     */
    public void setFooterMode(int status) {

		Logger.logInfo("HistoryFragment", "SmartPassword", "buttonPanelSelect(s) : " + status);  
    	
    	// 1: hide the selection footer, 2: show it
    	if ( status == 1 ) {

    		LinearLayout footerLayout = (LinearLayout) getView().findViewById(R.id.check_menu);
    		if (footerLayout.getVisibility() != View.GONE) {
	    		footerLayout.setVisibility(View.GONE);

			    Animation hide = AnimationUtils.loadAnimation(getActivity(),R.anim.footer_disappear);     
			    footerLayout.startAnimation(hide);		    		
    		}
    		
		} else if ( status == 2 ) {
    		
    		LinearLayout footerLayout = (LinearLayout) getView().findViewById(R.id.check_menu);
    		if (footerLayout.getVisibility() == View.GONE) { 
	    		footerLayout.setVisibility(View.VISIBLE);

			    Animation show = AnimationUtils.loadAnimation(getActivity(),R.anim.footer_appear);     
			    footerLayout.startAnimation(show);		    		
    		}

		}
    }

	@Override
	public void onClick(View v) {
	
		switch ( v.getId() ) {
		case R.id.buttonRemoveAll:
			
	    	showRemoveAllDialog();
		
	        break;
		case R.id.buttonSelectAll:
	        selectAll();
	        break;
		case R.id.buttonDeselectAll:
	        deselectAll();
	        break;
		case R.id.buttonRemoveItem:
			
			showDeleteSelectedDialog(); 
			
			break;
		// Same steps as deselectAll but without the toast: uncheck visible rows, clear every
		// position, hide the footer.
		case R.id.buttonCancel:
			
	    	int sels = listView.getCount();	
	    	
	    	Logger.logInfo("HistoryFragment", "SmartPassword", "buttonCancel sels :" + sels);  
	    	
	    	for ( int i = 0; i < sels; i++ ) {
				try {


					View view = listView.getChildAt(i) ;
					CheckBox chk01 =  (CheckBox) view.findViewById(R.id.check01);
		   
	   		    	Logger.logInfo("HistoryFragment", "SmartPassword", "here :" + i);

			    	chk01.setChecked(false);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			checkedPositions.clear();
			setFooterMode(1);
			
			break;
		
		}
		
	}
	
}
