/*
 * Shows the card templates stored in the local database and opens the card editor for the one the
 * user taps. Each onStart reloads the card code, name, icon and tint resource arrays and then runs
 * the template query on an RxJava io thread behind a progress dialog. The worker fills the shared
 * items, codes and templateCount fields, and onQueryFinished reads them on the main thread to
 * build the list adapter. onPause records the scroll offset so that the rebuilt list reopens at
 * the same place. The resource arrays must be loaded before the query, because each row is matched
 * to them by card code.
 */
package com.tordaro.smartpassword.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.db.DbManager;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.util.MiscUtils;

import java.util.ArrayList;
import java.util.Locale;

import model.TemplateItem;
import model.TemplateViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

public class TemplatesDialogActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * These are parallel resource arrays indexed alike: position i of cardCodes, cardNames,
	 * cardIcons and cardTints describes one card type, and findCardIndex gives that shared index.
	 */
	public String[] cardCodes;
	public String[] cardNames;
	TypedArray cardIcons;
	public int[] cardTints;

	private FirebaseAnalytics analytics;
	
	static Context appContext;
	
	Context context = null;

	ArrayList items;
	ListView listView;
	
	InputMethodManager inputMethodManager;
	SharedPreferences preferences;
	
	LinearLayout mainLayout;
	
	/**
	 * Row count of the last query. It is static, so all instances of this activity share it, and
	 * onQueryFinished uses it to choose between the real rows and a placeholder row.
	 */
	static int templateCount;
	
	long startTime = 0;
	long endTime = 0;

	TemplateListAdapter adapter = null;

	/**
	 * loadTemplates fills these per row at the same idx it uses for items, so a clicked list
	 * position maps directly into codes.
	 */
	String[] codes;
	String [] names;
	String [] counts;
	int [] itemPositions;

	String searchTitle;

	/**
	 * Scroll state captured in onPause and replayed after the next load finishes.
	 */
	int savedPosition = 0;
	int savedTop = 0;
	
	int pendingCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onCreate()");
		super.onCreate(savedInstanceState);

		analytics = FirebaseAnalytics.getInstance(this);

		try {
			// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        setContentView(R.layout.templates_list);
		
		context = getApplicationContext();
		appContext = context;

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Root Layout Setting
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setBackgroundResource(R.drawable.content_bg_01);

		listView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	public void onDestroy() {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onPause()");

		try {
			// savedTop is the first visible row's offset from the list's top padding. For example,
			// row 5 scrolled up by 20px with no padding gives 5 and -20, which setSelectionFromTop
			// later restores.
			savedPosition = listView.getFirstVisiblePosition();
			View v = listView.getChildAt(0);
			savedTop = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
			String msg = "onPause() listviewPositionIndex, listviewPositionTop : " +
					savedPosition + ", " + savedTop;
			Logger.logInfo("TemplatesDialogActivity", "SmartPassword", msg);
		} catch (Exception e) {
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onResume()");
		super.onResume();

		long defaultTime = System.currentTimeMillis();
		String defaultData = DateFormatUtils.getModifiedDate(Locale.getDefault(), defaultTime);
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onResume() - defaultData : " + defaultData);

		Bundle bundle01 = new Bundle();
		bundle01.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		bundle01.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#TemplatesDialogActivity");
		bundle01.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TemplatesDialogActivity");
		// The event is sent on every resume, so returning from another screen counts as another
		// view.
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle01);
	}

	@Override
	public void onSaveInstanceState(Bundle outstate) {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onSaveInstanceState()");
		super.onSaveInstanceState(outstate);
	}

	@Override
	public void onStart() {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onStart()");
		super.onStart();

		// getArray String getStringArray(int id)
		// 지정된 id의 문자열 배열을 반환 한다.
		// getIntArray(int id) 지정된 id의 int 배열을 반환 한다.
		// obtainTypedArray(int id) 지정된 id의 TypedArray 객체로 반환 한다.
		cardCodes 		= getResources().getStringArray(R.array.array_card_code);
		cardNames 		= getResources().getStringArray(R.array.array_card_name);
		// onStart runs on each return to the foreground, so the previous TypedArray is recycled
		// before a new one is obtained.
		if (cardIcons != null) cardIcons.recycle();
		cardIcons 		= context.getResources().obtainTypedArray(R.array.array_card_icon);
		cardTints 		= getResources().getIntArray(R.array.array_card_tint);
		
		// The two arguments are only logged; the query filters by the searchTitle field instead.
		refreshList("", "");
	}

	@Override
	public void onStop() {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "onStop()");
		super.onStop();
	}
	
	/**
	 * loadTemplates writes errorMessage on the io thread, and onQueryFinished reads it on the main
	 * thread after the single emission.
	 */
	Disposable loadTask;String errorMessage = null;
	private void startLoading(String str) {
		try {
			Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundTask() onPreExecute");
			ProgressDialog progressDialog = MiscUtils.createProgressDialog(this);
			try {
				progressDialog.show();
			} catch (InflateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// fromCallable emits once. loadTemplates runs on an io thread, then onQueryFinished
			// runs on the main thread with the same dialog, which it dismisses.
			loadTask = Observable.fromCallable(this::loadTemplates).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
				onQueryFinished(progressDialog, result);
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Boolean loadTemplates(){
		Boolean result = false;
		errorMessage = null;
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundTask() doInBackground");
		try {
			items = new ArrayList();
			Cursor mCursor = null;
			String sql = "";

			String whereClase = "";
			if(searchTitle != null && searchTitle.length() > 0) {
				// Quotes are doubled so the title stays inside the SQL literal
				whereClase =  " and CL_TITLE like '%" + searchTitle.replace("'", "''") + "%' ";
			}
			
			Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob whereClase : " + whereClase);

			// The inner join counts item rows per enabled template, so a template with no items
			// does not appear. Ordering by CT_CODE fixes the list order.
			sql = " select  a.CT_CODE, count(*)  from TB_TEMPLATE_LIST a, TB_TEMPLATE_ITEMS b  where a.CT_CODE = b.CT_CODE and a.CT_USE = 'Y' " +
					whereClase + " group by  a.CT_CODE " + " order by  a.CT_CODE asc  ";
			
			Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob sql :" + sql);
			mCursor = DbManager.getInstance(this).fetchRawQuery("TemplatesDialogActivity", sql, null);

			Drawable itemIcon;
			// The arrays are sized to the row count before the loop. Rows that fail leave trailing
			// slots unused, because idx advances only on success.
			templateCount = mCursor.getCount();
			Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());
			
			mCursor.moveToFirst();
			
			int idx = 0;

			codes 		= new String[templateCount];
			names 		= new String[templateCount];
			counts 		= new String[templateCount];
			itemPositions = new int[templateCount];
			// Default icon, kept when an item's own icon cannot be loaded
			itemIcon = ContextCompat.getDrawable(TemplatesDialogActivity.this, R.drawable.ic_add_box_black_48dp);
			int iconIndex;

			while(!(mCursor.isAfterLast())) {
				
				try {
					String dbCode		= mCursor.getString(0);
					String dbCount 		= mCursor.getString(1);

					codes[idx] = dbCode;
					counts[idx] = dbCount;

					// An unknown code falls back to index 0 and takes the first card type's name,
					// icon and tint.
					iconIndex = findCardIndex(dbCode);

					names[idx] = cardNames[iconIndex];

					itemPositions = new int[templateCount];

					int iconTint;

					Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob doInBackground() - dbCode, dbTitle, dbCount :" + codes[idx] + ", " + names[idx] + ", " + counts[idx]);
					
					try {
						// itemIcon carries over between rows. If this load fails, the row keeps
						// the icon of the previous row that loaded, or the default icon for the
						// first row.
						itemIcon = ContextCompat.getDrawable(TemplatesDialogActivity.this, cardIcons.getResourceId(iconIndex, 0));
					} catch (Exception e) {
					}

					iconTint = cardTints[iconIndex];
					Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob doInBackground() - iconTint :" + iconTint);
					
					TemplateItem item = new TemplateItem(codes[idx], names[idx], counts[idx], itemIcon, iconIndex, iconTint);
					items.add(item);

					idx++;
				} catch (Exception e) {
					// A row that fails to load is skipped
				}
				mCursor.moveToNext();
			}
			mCursor.close();

		}catch (IllegalArgumentException e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		}
		return result;
	}
	

	private void onQueryFinished(ProgressDialog progressDialog, Boolean result) {

		if(errorMessage != null) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}

		try {
			// With zero rows, a single placeholder row is shown. It has no entry in codes, so
			// tapping it throws inside the click handler, which catches the exception and does
			// nothing.
			if(templateCount > 0) {
				adapter = new TemplateListAdapter(this, R.layout.templates_list, items);
				listView.setAdapter(adapter);
			}else {
				TemplateItem item = new TemplateItem("", getString(R.string.text_no_items), "", null,-1, -1);
				items.add(item);
				adapter = new TemplateListAdapter(this, R.layout.templates_list, items);
				listView.setAdapter(adapter);
			}
			listView.setOnItemClickListener(itemClickListener);

			// setSelectionFromTop(int position, int y)
			// 지정된 위치로 스크롤되며, ListView의 맨 위에 표시되는 선택 항목은 항목의 맨 위로부터 요청 된 픽셀 수만큼 오프셋 된다.
			try {
				String msg = "onPostExecute() listviewPositionIndex, listviewPositionTop : " +
						savedPosition + "," + savedTop;
				Logger.logInfo("TemplatesDialogActivity", "SmartPassword", msg);
				// Position 0 is skipped, so an offset within the first row is not restored.
				if(savedPosition > 0) {
					listView.setSelectionFromTop(savedPosition, savedTop);
				}
			} catch (Exception ignored) {
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}

		endTime = System.currentTimeMillis();
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob onPostExecute() mEnd01");
		
		// Converts milliseconds to seconds; for example, a start of 1000 and an end of 2500 give
		// 1.5. startTime is set in refreshList.
		double diff = (endTime - startTime) / (double)1000;
		String loadingTime = "LOADING TIME : " + diff;
		
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "BackgroundJob onPostExecute() " + loadingTime);
		
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The subscription has already delivered its one result, so it is disposed here.
		loadTask.dispose();
	}
	
	
	@Override
	public void onClick(View v) {
		v.getId();
	}


	// ListView Click Listener
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int appPosition, long id) {
			Logger.logDebug("TemplatesDialogActivity", "SmartPassword", "OnItemClickListener() - appPosition :" + appPosition);
			try {
				// This is the same index as in items, because loadTemplates fills both at idx.
				String selectedCode = codes[appPosition];
				openCardFromTemplate(selectedCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void openCardFromTemplate(String _code) {
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "addCardFromTemplate() - _code : " + _code);
		// finish() only schedules this screen to close, so the intent below still starts.
		// AddCardActivity receives the template code and a refer value of 1.
		finish();
		
		Intent intent = new Intent(context, AddCardActivity.class);
		intent.putExtra("INTENT_TEMPLATE_CODE", _code);
		intent.putExtra("INTENT_REFER", 1);
		startActivity(intent);	
	}	
	
	public int findCardIndex(String strCode) {
		int result = 0;
		
		// A case-insensitive linear match: the first match wins, and no match returns 0.
		for(int idx = 0; idx < cardCodes.length; idx++) {
			if(strCode.compareToIgnoreCase(cardCodes[idx]) == 0) {
				result = idx;
				break;
			}
		}
		return result;
	}

	public void refreshList(String search01, String search02) {
		startTime = System.currentTimeMillis();
		Logger.logInfo("TemplatesDialogActivity", "SmartPassword", "refreshList() - strSearch01, strSearch02 : " + search01 + ", " + search02);
		startLoading("get");
	}
	
	private class TemplateListAdapter extends BaseAdapter {
		private ArrayList items;
		public TemplateListAdapter(Context context, int layoutResourceId, ArrayList listItems) {
			items = listItems;
		}

		@Override
		public int getCount() {
			// Counts this adapter's list, which is the ArrayList passed in by the activity.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				TemplateItem currentItem = (TemplateItem) items.get(position);
				if (currentItem == null) {
					return convertView;
				}

				TemplateViewHolder holder = null;
				// Rows are recycled. A new view is inflated only when none is offered, and its
				// child views are cached in the tag holder for reuse.
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.templates_list_item, null);
					holder = new TemplateViewHolder();
					holder.titleView = convertView.findViewById(R.id.text01);
					holder.iconView = convertView.findViewById(R.id.icon01);
					convertView.setTag(holder);
				} else {
					holder = (TemplateViewHolder) convertView.getTag();
				}

				if (holder.titleView != null) {
					holder.titleView.setText(currentItem.getTitle());
				}

				if (holder.iconView == null) {
					return convertView;
				}

				try {
					holder.iconView.setImageDrawable(currentItem.getIcon());
					// The item's tint is applied as a color filter over its icon.
					holder.iconView.setColorFilter(currentItem.getTint());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
