package app.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tordaro.smartpassword.activity.EditCardActivity;
import com.tordaro.smartpassword.activity.SmartAppsActivity;
import com.tordaro.smartpassword.activity.ViewTemplateActivity;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import model.TemplateItem;
import model.TemplateViewHolder;
import app.db.DbManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class TemplatesFragment extends ListFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	/**
	 * ATTRIBUTES
	 */
	
	private static final String APP_NAME = "SmartPassword";
	private static final String TAG = "TemplatesFragment";
	
	// 광고 관련 변수
	private FrameLayout adContainer;
	private AdView adView;
		
	// 클래스 관련 변수
	Context context = null;
	SharedPreferences prefs;
	InputMethodManager inputMethodManager;
	String query;
	Disposable loadTask;	
	private FirebaseAnalytics analytics;
	
	private static Context appContext;
		
	// 업데이트 시간 변수
	long loadStartTime = 0;
	long loadEndTime = 0;
	
	SwipeRefreshLayout swipeLayout;
	LinearLayout mainLayout;
	ListView listView;
	TemplateAdapter adapter = null;
	int savedIndex = 0;
    int savedTop = 0;
    
    // CATEGORY DB 배열 변수
 	ArrayList items;
 	
 	// LIST 배열 변수
 	String[] itemCodes;
 	String[] itemNames;
 	String[] itemCounts;
 	
    // ICON 타입 배열 변수
 	TypedArray cardIcons;
   
    public String[] cardCodes;
    public String[] cardNames;
    public int[] cardTints;
        
   // 아이템 색 배열 변수
    int[] itemTints;
    
    // 카드 수 변수
    static int cardCount;
    
    // 받아오는 변수
    int requestCode = 0;
	
	/** 
	 * CONSTRUCTORS
	 */
	
	public TemplatesFragment() {
	}
	
	/**
	 * METHODS
	 */

	private void startLoad(String _type) {

		try {
			Logger.logInfo(TAG, APP_NAME, "BackgroundTask() onPreExecute");

			// Final so the completion lambda below can capture it and dismiss it when loading
			// ends.
			final ProgressDialog progressDialog;
			progressDialog = MiscUtils.createProgressDialog(getActivity());

			try {
				// A failure to show the dialog is swallowed, so the query still runs.
				progressDialog.show();
			} catch (InflateException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Runs queryTemplates and then onLoadFinished, passing along the dialog it must
			// dismiss.
			loadTask = Observable.fromCallable(
					this::queryTemplates )
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe((result) -> this.onLoadFinished(progressDialog, result));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 광고 Adaptive한 크기를 반환한다.
	 */
	private AdSize buildAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		float adWidthPixels = adContainer.getWidth();

		// The container width is 0 before layout, so the full screen width is used instead.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		// Converts pixels to dp, because the adaptive banner takes its width in dp. 1080 px at
		// density 2.75 gives 392 dp.
		int adWidth = (int) (adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
	}

	/*
	 *
	 * Background DB 작업
	 *
	 */
	
	private Boolean queryTemplates() {
		
		Logger.logInfo(TAG, APP_NAME, "BackgroundTask() doInBackground");
		
		Cursor mCursor = null;
		
		// 임시 변수
		int mIndex;
		
		// DB 변수
		String strDbWhere = "";
				
		try {
			
			items = new ArrayList();
			
			// WHERE 객체 생성
			if(query != null && query.length() > 0) {
				// Only single quotes are doubled before the search text goes into the LIKE
				// pattern, so "%" or "_" typed by the user still act as wildcards.
				strDbWhere = " and CL_TITLE like '%" + query.replace("'", "''") + "%' ";
			}
			
			Logger.logInfo(TAG, APP_NAME, "BackgroundJob whereClase : " + strDbWhere);
			
			// 쿼리 객체 생성
			String strSQL = " select  a.CT_CODE, count(*) "
						+ " from TB_TEMPLATE_LIST a"
						+ ", TB_TEMPLATE_ITEMS b"
						+ "  where a.CT_CODE = b.CT_CODE "
						+ "and a.CT_USE = 'Y' "
						+ strDbWhere
						+ " group by  a.CT_CODE "
						+ "order by  a.CT_CODE asc  "
						;
			
			Logger.logInfo(TAG, APP_NAME, "BackgroundJob sql :" +strSQL);
			
			// 쿼리 실행
			mCursor = DbManager.getInstance(getActivity()).fetchRawQuery(TAG, strSQL, null);
			// cardCount comes from the grouped query, one row per template code, and sizes the
			// arrays below. onLoadFinished uses it to choose between the real list and the
			// empty-list message.
			cardCount = mCursor.getCount();
			
			Logger.logInfo(TAG, APP_NAME, "BackgroundJob mCursor.getCount() :" +mCursor.getCount());
			
			// 커서 이동
			mCursor.moveToFirst();
			
			// String 배열 변수 초기화
			itemCodes = new String[cardCount];	
			itemNames = new String[cardCount];
			itemCounts = new String[cardCount];
			itemTints = new int[cardCount];
			
			Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.ic_add_box_black_48dp);
			
			// DB 데이터 조회
			mIndex = 0;
			
			// mIndex advances only when a row succeeds, so the next row overwrites a failed row's
			// slots. With 5 rows and one failure, items holds 4 entries and the last array slot
			// stays null.
			while(!mCursor.isAfterLast()) {
				
				// 행 단위 오류는 건너뛴다
				try {
					itemCodes[mIndex] = mCursor.getString(0);
					itemCounts[mIndex] = mCursor.getString(1);
					
					// indexOfCode returns 0 when no code matches, so an unknown template code
					// takes the first entry's name, icon and tint.
					int cardIndex = indexOfCode(itemCodes[mIndex]);
					
					itemNames[mIndex] = cardNames[cardIndex];
					
					itemTints  = new int[cardCount];
					
					Logger.logInfo(TAG, APP_NAME, "BackgroundJob doInBackground() - dbCode, dbTitle, dbCount :" 
											+ itemCodes[mIndex]  + ", " 
											+ itemNames[mIndex] + ", "
											+ itemCounts[mIndex]
											);
					
					// 아이콘 이미지, 아이콘 색상
					try {
						// On failure the previous row's drawable is kept; for the first row that
						// is the add-box icon.
						drawable = ContextCompat.getDrawable(getActivity(),cardIcons.getResourceId(cardIndex, 0));
					} catch (Exception e) {
					}
					
					int iconTint = cardTints[cardIndex];

					Logger.logInfo(TAG, APP_NAME, "BackgroundJob doInBackground() - iconTint :" 	+ iconTint);
					
					final TemplateItem itemData = new TemplateItem(	itemCodes[mIndex]
											, itemNames[mIndex]
											, itemCounts[mIndex]
											, drawable
											, cardIndex
											, iconTint
											);

					items.add(itemData);
					
					mIndex++;
				} catch (Exception e) {
				}

				// Moves on even after a row fails, so the loop always ends.
				mCursor.moveToNext();
			}
			
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			
			errorMessage = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			
			errorMessage = e.getMessage();
		} finally {
			// DB 접속 종료
			if(mCursor != null) {
				mCursor.close();
			} 			
		}
		
		// Always returns false; onLoadFinished does not branch on the result and checks
		// errorMessage instead.
		return false;
	}

	// 결과값을 받아오는 모듈
	String errorMessage = null;

	private void onLoadFinished(ProgressDialog progressDialog, Boolean result) {
		// Any error from the background query is shown before the list is built, even though a
		// partial list may still appear.
		if(errorMessage != null) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
			errorMessage = null;
		}
		
		try {			
			// 카드 사용 데이터 유무 확인
			if(cardCount > 0) {			
				// 리스트 어댑쳐 설정
				adapter = new TemplateAdapter( getActivity(), R.layout.fragment_templates, items);
				
				// 등록된 카드가 있을 경우 어댑터 생성
				setListAdapter(adapter);
				
			} else {				
				// 등록된 카드가 없을 경우				
				// 메시지 생성			
				TemplateItem itemData = new TemplateItem ("",
						getString(R.string.text_no_items), 
						"", 
						null,
						-1,
						-1
						);		

				// The message row has cardIndex -1, which getView uses to hide the icon and count.
				// With cardCount 0, itemCodes is empty, so tapping this row throws inside the
				// click listener, which catches it, and nothing opens.
				items.add(itemData);
				
				adapter = new TemplateAdapter ( getActivity(), R.layout.fragment_templates, items);
				setListAdapter(adapter);								
			}
			
			// 항목 클릭 리스너 부착
			listView = getListView();
			listView.setOnItemClickListener(itemClickListener);
			
			try {
				// 스크롤 위치 이동
				Logger.logInfo(TAG, APP_NAME, "onPostExecute() listviewPositionIndex, listviewPositionTop : " + savedIndex + "," + savedTop);
				// A saved index of 0 needs no restore, because a fresh list already starts at the
				// top.
				if(savedIndex > 0) {
					getListView().setSelectionFromTop(savedIndex, savedTop);
				}			
			} catch(Exception e) {
				
			}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		
		} catch(Exception e) {
			
			e.printStackTrace();
		}
		
		// 작업 종료 시간
		loadEndTime = System.currentTimeMillis();
		
		Logger.logInfo(TAG, APP_NAME, "BackgroundJob onPostExecute() mEnd01");
		
	    // Elapsed time in seconds: a start and end 1250 ms apart log as 1.25.
	    String mTimeLoding  = "LOADING TIME : " + ((double)(loadEndTime - loadStartTime)/1000);
	    Logger.logInfo(TAG, APP_NAME, "BackgroundJob onPostExecute() " + mTimeLoding);
		
		// 대화창 종료
	    try{
	    	progressDialog.dismiss();
	    } catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadTask.dispose();
	}
	/*
	 * 
	 * 어댑터 부분을 정의한다.
	 * 
	 */
	
	private class TemplateAdapter extends BaseAdapter {
		private ArrayList items;
		

		public TemplateAdapter(Context context, int textViewResourceId, ArrayList objects) {
			items = objects;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			// Always null; getView reads the list directly instead of going through getItem.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			TemplateItem itemData;
			TemplateViewHolder viewHolder;
			
			try {
				itemData = (TemplateItem) items.get(position);
				if (itemData == null)
					return convertView;
				
				// Inflates a row only when no recycled view is given, and keeps its child views in
				// the tag for reuse.
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.fragment_templates_item, null);

					// fill in any details dynamically here

					viewHolder = new TemplateViewHolder();

					viewHolder.titleView = (TextView) convertView.findViewById(R.id.text01);
					viewHolder.countView = (TextView) convertView.findViewById(R.id.text02);
					viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon01);
					
					convertView.setTag(viewHolder);
								
				} else {
					viewHolder = (TemplateViewHolder) convertView.getTag();
				}
					
				// 아이템 뷰홀더 설정

				// TEXT01				
				if (viewHolder.titleView != null) {
					viewHolder.titleView.setText(itemData.getTitle());
				}

				// TEXT02		
				try {
					if (viewHolder.countView != null) {
						// The count comes from the SQL count(*) as text, e.g. "3" shown as "3"
						// followed by the items label.
						viewHolder.countView.setText(itemData.getItemCount() + " " + getString(R.string.text_items));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// ICON
				try {
					if (viewHolder.iconView != null) {
						viewHolder.iconView.setImageDrawable(itemData.getIcon());
						viewHolder.iconView.setColorFilter(itemData.getTint());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 빈 목록 안내 항목은 아이콘과 개수를 숨긴다
				try {
					// Only the empty-list message row has a negative cardIndex.
					if(itemData.getCardIndex() < 0 ) {
						viewHolder.iconView.setVisibility(View.GONE);
						viewHolder.countView.setVisibility(View.GONE);
					}
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();			
				} catch (Exception e) {
					e.printStackTrace();
				}
								
			} catch(ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
	
	/*
	 * 아이템 클릭 리스너
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View v, int position,
				long id) {

			Logger.logDebug(TAG, APP_NAME, "OnItemClickListener() - appPosition :" + position);

			try {
				// position is used as an index into itemCodes, which holds codes in the same order
				// as items.
				String templateCode = itemCodes[position];
				
				// 카드 열람으로 이동
				openTemplate(templateCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/*
	 * 카드 코드 위치 찾기를 반환한다.
	 */
	
	public int indexOfCode(String _code) {
		// Stays 0 when nothing matches; callers cannot tell a miss from a match on the first
		// entry.
		int idx = 0;

		int length = cardCodes.length;

		for (int i = 0; i < length; i++) {
			// The match ignores case, and the first match wins.
			if (_code.compareToIgnoreCase(cardCodes[i]) == 0) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/*
	 * 카드 리스트 항목을 갱신한다.
	 */
	public void refreshList(String strSearch01, String strSearch02) {		
		loadStartTime = System.currentTimeMillis(); 			
		
		Logger.logInfo(TAG, APP_NAME, "refreshList() - strSearch01, strSearch02 : " + strSearch01 + ", " +strSearch02);
			
		startLoad("get");
	}
	
	/*
	 * 템플릿 열람
	 */
	public void openTemplate(String _code) {	
		Logger.logInfo(TAG, APP_NAME, "goViewTemplate() - _code : " + _code);

		// 액티비티 이동
		Intent mIntent = new Intent(context, ViewTemplateActivity.class);
		
		// 템플릿 코드와 호출 위치 전달
		mIntent.putExtra("INTENT_TEMPLATE_CODE", _code);
		mIntent.putExtra("INTENT_REFER", 1);	
		
		startActivity(mIntent);
	}
	
	/**
	 * LIFECYCLE METHODS
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Logger.logInfo(TAG, APP_NAME, "onCreate()");
		
		super.onCreate(savedInstanceState);	
		
		/**
		 * FIREBASE ANALYTICS
		 */
		
		 // FIREBASE LOGGING
		 analytics = FirebaseAnalytics.getInstance(getActivity());
		
		// 옵션 메뉴 활성화
		setHasOptionsMenu(true);
		
		// CONTEXT
		context = getActivity().getApplicationContext();
		// Holds the application context rather than the activity, because the field is static and
		// outlives this fragment.
		appContext = getActivity().getApplicationContext();

		// INPUT
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// PREFERENCE MANAGER
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    				Bundle savedInstanceState) {
    	
		Logger.logInfo(TAG, APP_NAME, "onCreateView()");
		
		// 전달 데이터를 받는다.
		try {
			Bundle bundle = getArguments();
			// With no arguments this throws and is caught, query stays null, and the list is shown
			// unfiltered.
			query = bundle.getString("query");
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
    	return inflater.inflate(R.layout.fragment_templates, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo(TAG, APP_NAME, "onViewCreated()");
        
        super.onViewCreated(view, savedInstanceState);
    }
	
	@Override
	public void onStart() {
		Logger.logInfo(TAG, APP_NAME, "onStart()");
		
		super.onStart();
		
		int directEditDbId = 0;
		
		// 전달 데이터가 있는 경우
        try {
        	Bundle bundle = getArguments();
        	directEditDbId = bundle.getInt("DIRECT_EDIT_DBID");
        	
        	Logger.logInfo(TAG, APP_NAME, "onActivityCreated() - directEditDbId : " + directEditDbId);  
        	Logger.logInfo(TAG, APP_NAME, "onActivityCreated() - directEditDbId mRequestCode : " + requestCode);
			// A positive DIRECT_EDIT_DBID opens the card editor. The arguments bundle is kept, so
			// this check runs on every onStart, and a requestCode of 3789, set once the editor has
			// opened, skips it.
			if(directEditDbId > 0 && requestCode != 3789) {
				
				// EDITCARD 호출
				Intent intent = new Intent(context, EditCardActivity.class);				
				intent.putExtra("INTENT_CARD_ID", directEditDbId);
				intent.putExtra("INTENT_REFER", 1);
				
				// 카드 수정 액티비티 시작
				startActivity(intent);
				requestCode = 3789;
			}
			
		} catch (Exception e) {
			
		}
        
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
		swipeLayout.setOnRefreshListener(this);
		
		mainLayout = (LinearLayout)getView().findViewById(R.id.main_layout);
		mainLayout.setBackgroundResource(R.drawable.content_bg_01);			
		
		// 광고 초기화
		MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {
		    }
		});
		
		// 광고 Set up an ad request.테스트 기기 등록하기
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
		    .setTestDeviceIds(AppConfig.primaryHashes)
		    .build();
		MobileAds.setRequestConfiguration(requestConfiguration);
		
		// 배너 광고를 등록한다.
		adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);
		// Posting delays the banner until the container has been laid out, so buildAdSize can read
		// its real width.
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
				
		// These four resource arrays are read by one shared index from indexOfCode, so they must
		// stay the same length and in the same order.
		cardCodes     = getResources().getStringArray(R.array.array_card_code);
		cardNames     = getResources().getStringArray(R.array.array_card_name);
		if (cardIcons != null) cardIcons.recycle();
		cardIcons = context.getResources().obtainTypedArray(R.array.array_card_icon);
		cardTints = getResources().getIntArray(R.array.array_card_tint);
		
		// The load must start after the resource arrays above are filled, because queryTemplates
		// reads cardNames, cardIcons and cardTints.
		refreshList("", "");
	}
	
	/**
	 * 초기 광고를 로딩한다.
	 */
	
	private void loadBannerAd() {	    
			
		// 광고 로드하기  Create an ad.
		try {
			if (adView != null) {adView.destroy();}
			adView = new AdView(getActivity());
			
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			adContainer.removeAllViews();
			adContainer.addView(adView);
			
			
			AdSize adSize = buildAdSize();
			adView.setAdSize(adSize);
			
			// Start loading the ad.
			AdRequest adRequest = new AdRequest.Builder().build();						
			adView.loadAd(adRequest);
			
		} catch(Exception e) {
			
		}					
	}	

	@Override
    public void onResume() {
		Logger.logInfo(TAG, APP_NAME, "onResume()");
        super.onResume();

		try {
			((MainActivity) getActivity()).selectDrawerTitle(1);
			((MainActivity) getActivity()).setNavigationItemChecked(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    // 날짜 구하기
	    String mDefaultDate = DateFormatUtils.getModifiedDate(Locale.getDefault(), System.currentTimeMillis());	    
	    Logger.logInfo(TAG, APP_NAME, "onResume() - defaultData : " + mDefaultDate);
	    
	    // 보이는 화면 로그 Analytics
	    Bundle bundle = new Bundle();
	    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, APP_NAME);
	    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, APP_NAME + "#" +TAG);
	    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, TAG);
	    analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		
	    try {
	    	// adView is null until the posted banner load has run, so the resume, pause and
	    	// destroy calls check for it first.
	    	if (adView != null) {adView.resume();}
	    } catch (Exception e) {
	    }
    }
	
	@Override
    public void onPause() {
		/*
		 * Called when the system is about to start resuming another activity.
		 * This method is typically used to commit unsaved changes to persistent data,
		 * stop animations and other things that may be consuming CPU, and so on.
		 * It should do whatever it does very quickly, because the next activity will
		 * not be resumed until it returns.
		 */
		Logger.logInfo(TAG, APP_NAME, "onPause()");
		
		try {
			if (adView != null) {adView.pause();}
		} catch (Exception e) {
		}
		
		try {
			// 스크롤 위치 저장
			savedIndex = getListView().getFirstVisiblePosition();
		    
			View v = getListView().getChildAt(0);
		    
			// The offset is measured from the list's top padding. A first child at top 10 with
			// padding 16 gives -6, so that row is restored partly scrolled off.
			savedTop = (v == null) ? 0 : (v.getTop() - getListView().getPaddingTop());
		    
			Logger.logInfo(TAG, APP_NAME, "onPause() listviewPositionIndex, listviewPositionTop : " + savedIndex + ", " + savedTop);
		} catch(Exception e) {
			
		}
		
        super.onPause();
    }
    
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		/*
		 * Called to retrieve per-instance state from an activity before being killed
		 * so that the state can be restored in onCreate(Bundle) or
		 * onRestoreInstanceState(Bundle) (the Bundle populated by this method
		 * will be passed to both).
		 */
		Logger.logInfo(TAG, APP_NAME, "onSaveInstanceState()");
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onStop() {
		/*
		 * Called when you are no longer visible to the user. You will next receive
		 * either onRestart(), onDestroy(), or nothing, depending on later user activity.
		 */
		Logger.logInfo(TAG, APP_NAME, "onStop()");
	    
	    super.onStop();
	}
	
	@Override
    public void onDestroyView() {
		/*
		 * Called when the view previously created by onCreateView() has been detached
		 * from the fragment. The next time the fragment needs to be displayed, a new
		 * view will be created. This is called after onStop() and before onDestroy().
		 * It is called regardless of whether onCreateView(LayoutInflater, ViewGroup, Bundle)
		 * returned a non-null view. Internally it is called after the view's state has been
		 * saved but before it has been removed from its parent.
		 * This method can be be called when there is an appreciable change in application
		 * state and memory would be freed by removal of the fragment's UI.
		 */
		Logger.logInfo(TAG, APP_NAME, "onDestroyView()");
		
		super.onDestroyView();
	}
	
	@Override
    public void onDestroy() {
		Logger.logInfo(TAG, APP_NAME, "onDestroy()");
		
		try {
			if (adView != null) {adView.destroy();}
		} catch (Exception e) {
		}
		
	    super.onDestroy();
	}
	
	/**
	 * LISTENERS METHODS
	 */
	
	@Override
	public void onRefresh() {
		// Do work to refresh the list here.
		this.refreshList("", "");
		
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The spinner is stopped at once, because the load shows its own progress dialog.
		swipeLayout.setRefreshing(false);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
	}
	
	/**
	 * MENU
	 */
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Id 1008 must match the case in onOptionsItemSelected.
		menu.add(Menu.NONE, 1008, Menu.NONE, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	// Returns true to consume the share item; case 10 breaks instead and falls through to
        	// the superclass result.
        	case 1008:
        	{
        		AppLauncher.shareApp(getActivity());	
        		return true;
        	}
        	case 10:
        	{
        		Intent intent = new Intent(getActivity(), SmartAppsActivity.class);
        		startActivity(intent);        		
        		break;      		        		
        	}

        	default:
        	{
        		break;
        	}
        }

        return super.onOptionsItemSelected(item);
    }
}
