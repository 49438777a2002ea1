/*
 * Shows one template's items read-only. onCreate takes a template code from the launching intent
 * and looks up the template row to set the title. It then loads the template's active items in
 * sort order, decrypts each non-empty value and builds a name row and a value row per item inside
 * mainItemsLayout. Parallel arrays indexed by row position hold both the data and the views, and
 * each action icon carries that index as its tag so its click handler can find its item. By item
 * type code, the icon toggles masking, opens the value in a browser or opens DatePickerFragment,
 * which writes the picked date back through the static valueViews array.
 */
package com.tordaro.smartpassword.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MyApplication;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.Calendar;

import app.db.DbManager;

import app.util.CryptoUtil;
import app.util.DateFormatUtils;
import app.util.Logger;

public class ViewTemplateActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Card codes and names come from parallel resource arrays, so index i of cardCodes pairs with
	 * index i of cardNames; indexOfCardCode relies on this pairing.
	 */
	public String[] cardCodes;
	public String[] cardNames;
	/**
	 * Item codes and names form a parallel pair the same way; indexOfItemCode finds the position
	 * of a row's TI_TYPE so its display name can be taken from itemNames.
	 */
	public String[] itemCodes;
	public String[] itemNames;	

	SharedPreferences prefs;
	ClipboardManager clipboardManager;
	
	LinearLayout rootLayout;
	
	LinearLayout titleLayout;
	TextView nameTitleView;
	TextView valueTitleView;
	
	// LinearLayout for Items
	LinearLayout mainItemsLayout;
	
	// Item Layout
	LinearLayout[] itemLayouts;
	TextView[] itemNameViews;
	
	// Item Value
	LinearLayout[] itemValueLayouts;
	/**
	 * Static so that the static nested DatePickerFragment can write the picked date into a row's
	 * value view by position, without holding a reference to the activity.
	 */
	static TextView[] valueViews;
	ImageView[] itemActionIcons;
	/**
	 * One flag per row, read only for the masked types to decide whether the next tap shows or
	 * hides the value; every row starts false, which means masked.
	 */
	boolean[] itemRevealed;

	// Actionbar Custom View
	LayoutInflater inflater;
	static View actionBarView;

	/**
	 * These six arrays are sized to the item cursor's row count and filled at index no, so index i
	 * in each array refers to the same item row.
	 */
	Integer[] itemIds;
	Integer[] templateIds;
	String[] templateCodes;
	String[] itemTypes;
	String[] itemTitles;
	String[] itemValues;

	String templateCode;
	/**
	 * Set to the loop index of each row as it is built, so after loading it holds the last built
	 * index, which is one less than the number of rows shown.
	 */
	int itemCount;
	int refer;
	private FirebaseAnalytics analytics;
	/**
	 * finish() only schedules this activity to close, so startActivity still launches
	 * AddCardActivity afterwards; that activity gets the template code and INTENT_REFER set to 1,
	 * and this screen is not left on the back stack.
	 */
	public void openAddCard(String _code) {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "addCardFromTemplate() - _code : " + _code);

		finish();
		
		Intent intent = new Intent(ViewTemplateActivity.this, AddCardActivity.class);
		intent.putExtra("INTENT_TEMPLATE_CODE", _code);
		intent.putExtra("INTENT_REFER", 1);
		startActivity(intent);
	}

	/**
	 * Case-insensitive linear search. When no code matches, it returns 0 rather than -1, so an
	 * unknown type is shown with the first item name instead of throwing an index error.
	 */
	public int indexOfItemCode(String _code) {
		int ret = 0;
		
		for(int i = 0; i < itemCodes.length; i++) {
			if(_code.compareToIgnoreCase(itemCodes[i]) == 0) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Same search over cardCodes; an unmatched template code falls back to index 0, so the first
	 * card name is shown.
	 */
	public int indexOfCardCode(String _code) {
		int ret = 0;
		
		for(int i = 0; i < cardCodes.length; i++) {
			if(_code.compareToIgnoreCase(cardCodes[i]) == 0) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}

	/**
	 * The row position travels in the fragment's argument bundle, so it is still there when the
	 * system rebuilds the fragment; the view parameter itself is not passed on.
	 */
	public void showDatePicker(View _view, int _position) {
		DatePickerFragment newFragment = new DatePickerFragment();

		Bundle _bundle = new Bundle();
		_bundle.putInt("position", _position);

		newFragment.setArguments(_bundle);

		newFragment.show(getSupportFragmentManager(), "datePicker");

	}
	
	/**
	 * Date dialog that writes its result into valueViews at the position it was given and does not
	 * report back to the activity in any other way.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		int position;
		
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Reads the position that showDatePicker stored under the "position" key; the fragment
            // expects to be created through that method so the bundle exists.
            Bundle mArgs = getArguments();
            position = mArgs.getInt("position");            
        }
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onDateSet() - year, month, day : " + year + "," + monthOfYear + "," + dayOfMonth);

			String Year = String.valueOf(year);
			
			String Month;
			// DatePicker months are zero-based, so 0 becomes 1 here; both the month and the day
			// are then left-padded, so month 0 and day 9 give "01" and "09".
			monthOfYear++;
			if(monthOfYear < 10)
				Month = "0" + monthOfYear;
			else
				Month = String.valueOf(monthOfYear);

			String Day;
			if(dayOfMonth < 10)
				Day = "0" + dayOfMonth;
			else
				Day = String.valueOf(dayOfMonth);

			// The slash-separated year/month/day string is parsed by DateFormatUtils and then
			// formatted with the date pattern that DateFormatUtils returns for this context, so
			// the displayed text follows that pattern.
			String strINPUT = Year + "/" + Month + "/" + Day;
			String strDT = DateFormatUtils.parseDate(getActivity(), strINPUT).toString(DateFormatUtils.getDatePattern(getActivity()));
			
			// This updates only the on-screen text; nothing in this class writes the new value to
			// the database.
			valueViews[position].setText(strDT);
		}	    
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onCreate");
		
		super.onCreate(savedInstanceState);
		this.analytics = FirebaseAnalytics.getInstance(this);
		try { 
            // FLAG_SECURE keeps the window contents out of screenshots and screen recordings and
            // off non-secure displays, since decrypted values are shown here.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); 
        } catch(Exception e) { 
                e.printStackTrace(); 
        }

		// 뷰 설정
		setContentView(R.layout.view_template);

		// 액션바 설정
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		inflater = LayoutInflater.from(this);
		// The custom title view is inflated with no parent and attached to the action bar; with
		// the built-in title turned off above, it is the only title shown.
		actionBarView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
		FontFitTextView textTitle = (FontFitTextView)actionBarView.findViewById(R.id.acionbar_title);
		textTitle.setText(R.string.title_view_template);
		getSupportActionBar().setCustomView(actionBarView);

		// Preference
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		

		rootLayout = (LinearLayout)findViewById(R.id.main_layout);
		
		// 액션바 뒤로 가기 버튼 설정
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// 인텐트를 통해 넘어온 매개변수 처리
		Intent intent = this.getIntent();

		templateCode = intent.getStringExtra("INTENT_TEMPLATE_CODE");
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "mTemplateCode : " + templateCode);

		refer = intent.getIntExtra("INTENT_REFER", 0);
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "mRefer : " + refer);

		// 클립보드 매니저
		clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

		// 템플릿 타입 이름
		cardCodes = getResources().getStringArray(R.array.array_card_code);
		cardNames = getResources().getStringArray(R.array.array_card_name);
		
		itemCodes = getResources().getStringArray(R.array.array_item_code);
		itemNames = getResources().getStringArray(R.array.array_item_name);
		
		titleLayout = (LinearLayout)findViewById(R.id.linearTitle);
		nameTitleView = (TextView)findViewById(R.id.textNameTitle);
		valueTitleView = (TextView)findViewById(R.id.textValueTitle);

		titleLayout.setOnClickListener(this);
		nameTitleView.setOnClickListener(this);
		valueTitleView.setOnClickListener(this);		

		mainItemsLayout = (LinearLayout)findViewById(R.id.linear00001);
		
		try {
			// sqlEscapeString wraps the code in single quotes and doubles any quotes inside it, so
			// the code is matched as one SQL string literal.
			String whereClause = "CT_CODE = " + DatabaseUtils.sqlEscapeString(templateCode);
			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "BackgroundJob whereClase : " + whereClause);
			
			String[] columns = new String[] {
					"_id",
					"CT_CODE",
					"CT_REGDATE",
					"CT_UPDATE",
					"CT_USE"
				};

			// The remaining null arguments leave selection args, grouping, having and ordering
			// unset; only the first matching row is read below.
			Cursor mCursor = DbManager.getInstance(ViewTemplateActivity.this).fetchRowsFromParams(
					"ViewTemplateActivity", 
					"TB_TEMPLATE_LIST",
					columns,
					whereClause,
					null,
					null,
					null,
					null					
					);

			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());

			// On an empty cursor moveToFirst fails, so the count check below guards the column
			// reads.
			mCursor.moveToFirst();

			// the template row was found
			if(mCursor.getCount() > 0) {
				int dbTemplateId = mCursor.getInt(0);
				String dbTemplateCode = mCursor.getString(1);
				String dbTemplateRegDate = mCursor.getString(2);
				String dbTemplateUpdate = mCursor.getString(3);
				String dbTemplateUse = mCursor.getString(4);

				// Only the template code is used, to put the card type name into valueTitleView;
				// an unknown code shows the first card name because of the index 0 fallback.
				valueTitleView.setText(cardNames[indexOfCardCode(dbTemplateCode)]);
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			String whereClase = "";		

			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "whereClase : " + whereClase);

			String sql = " select ";
			sql += " a._id, a.CT_ID, a.CT_CODE, a.TI_TYPE, a.TI_NAME, a.TI_VALUE, a.TI_SORT, a.TI_REGDATE, a.TI_UPDATE, a.TI_USE ";
			sql += " from TB_TEMPLATE_ITEMS a ";
			// Only rows with TI_USE = 'Y' for this template code are loaded, ordered by TI_SORT
			// and then by _id, so items with equal sort values keep a stable order.
			sql += " where a.CT_CODE = " + DatabaseUtils.sqlEscapeString(templateCode) + " and a.TI_USE = 'Y' ";
			sql += " order by TI_SORT asc , _id asc  "; 

			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "BackgroundJob sql :" + sql);

			Cursor mCursor = DbManager.getInstance(ViewTemplateActivity.this).fetchRawQuery(
					"ViewTemplateActivity", 
					sql, 
					null);

			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "mCursor.getCount() :" + mCursor.getCount());

			mCursor.moveToFirst();

			// Every per-row array is sized to the full row count up front; rows skipped by the
			// inner catch leave null entries at the end of the arrays.
			itemIds = new Integer[mCursor.getCount()];
			templateIds = new Integer[mCursor.getCount()];
			templateCodes = new String[mCursor.getCount()];
			itemTypes = new String[mCursor.getCount()];
			itemTitles = new String[mCursor.getCount()];
			itemValues = new String[mCursor.getCount()];
			
			itemLayouts = new LinearLayout[mCursor.getCount()];
			itemNameViews = new TextView[mCursor.getCount()];

			itemValueLayouts = new LinearLayout[mCursor.getCount()];
			valueViews = new TextView[mCursor.getCount()];
			itemActionIcons = new ImageView[mCursor.getCount()];
			itemRevealed = new boolean[mCursor.getCount()];
	    	
		    // Converts dp to pixels; at density 2.0, pixels10 is 20, pixels5 is 10 and pixels0
		    // stays 0.
		    final float scale = getResources().getDisplayMetrics().density;
			int pixels10 = Math.round(scale * 10.0f);
			int pixels5 = Math.round(scale * 5.0f);
			int pixels0 = Math.round(scale * 0.0f);

			int no = 0;

			// 템플릿 아이템 로딩 - 동적 메뉴 설정 시작-------------------------------------------------------
			while(mCursor.isAfterLast() == false) {
				try {				
					itemIds[no] = mCursor.getInt(0);
					templateIds[no] = mCursor.getInt(1);
					templateCodes[no] = mCursor.getString(2);
					itemTypes[no] = mCursor.getString(3);
					itemTitles[no] = mCursor.getString(4);
					itemValues[no] = mCursor.getString(5);
					
					// Empty values are shown as they are, without calling decrypt; a null TI_VALUE
					// throws here, and the inner catch then skips that row.
					if(itemValues[no].length() > 0)
						itemValues[no] = CryptoUtil.decrypt(itemValues[no]);

					Logger.logInfo("ViewTemplateActivity", "SmartPassword", "Card Items - dbItemId, dbItemType, dbItemName :" + itemIds[no] + ", " + itemTypes[no] + ", " + itemTitles[no]);
	
					itemLayouts[no]  = new LinearLayout(this);
					itemNameViews[no]  = new TextView(this);
					itemValueLayouts[no] = new LinearLayout(this);
					valueViews[no]  = new TextView(this);
					itemActionIcons[no]  = new ImageView(this);

					// The five views of a row share the row index as their id, so ids repeat
					// within a row; click handlers find the row from the tag instead.
					itemLayouts[no].setId(no);
					itemNameViews[no].setId(no);
					itemValueLayouts[no].setId(no);
					valueViews[no].setId(no);
					itemActionIcons[no].setId(no);
					
					itemRevealed[no] = false;

					itemCount = no;
					
					itemLayouts[no].setOrientation(LinearLayout.VERTICAL);
			
					LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp0.topMargin = pixels10;
					itemLayouts[no].setLayoutParams(lp0);
					
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					itemNameViews[no].setLayoutParams(lp1);
					itemNameViews[no].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));

					itemNameViews[no].setTextAppearance(this, R.style.Dynamic_TextView_Name);
					itemNameViews[no].setText(itemNames[indexOfItemCode(itemTypes[no])]);
					itemNameViews[no].setPadding(pixels10, pixels5, 0, pixels5);
					
					itemLayouts[no].addView(itemNameViews[no]);
					
					itemValueLayouts[no].setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp2.topMargin = pixels0;
					itemValueLayouts[no].setLayoutParams(lp2);
					itemValueLayouts[no].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_content, null));

					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
					valueViews[no].setLayoutParams(lp3);
					// The tag holds the row index as a string; this value view's click handler
					// only parses and logs it.
					valueViews[no].setTag(String.valueOf(no));
					valueViews[no].setTextAppearance(this, R.style.Dynamic_TextView_Value);
					valueViews[no].setText(itemValues[no]);
					valueViews[no].setPadding(pixels10, pixels5, 0, pixels5);

					valueViews[no].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onClick() - no : " + Integer.parseInt(v.getTag().toString()));
						}
					});
					
					itemValueLayouts[no].addView(valueViews[no]);
					
					lp0 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp0.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					itemActionIcons[no].setLayoutParams(lp0);

					// Types 1002, 1007 and 1008 start masked with a closed-eye icon, 1003 gets a
					// forward arrow, and 1009, 1010, 1011 and 1018 get a calendar icon; any other
					// type gets no image and is hidden further down.
					if(itemTypes[no].equals("1002") || itemTypes[no].equals("1007") || itemTypes[no].equals("1008")) {
						itemActionIcons[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_grey_400_24dp, null));
						itemActionIcons[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
						
						valueViews[no].setTransformationMethod(PasswordTransformationMethod.getInstance());					
					}					
					else if(itemTypes[no].equals("1003")) {
						itemActionIcons[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_forward_grey_400_24dp, null));
						itemActionIcons[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
					}
					else if(itemTypes[no].equals("1009") || 
							itemTypes[no].equals("1010") || 
							itemTypes[no].equals("1011") || 
							itemTypes[no].equals("1018")) {
						itemActionIcons[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_calendar_grey_400_24dp, null));
						itemActionIcons[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
					}
					
					// The handler parses this tag back to an int and uses it to index the per-row
					// arrays, so the tag must match the array position no.
					itemActionIcons[no].setTag(String.valueOf(no));
					itemActionIcons[no].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String variantName = v.getTag().toString();
							Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onClick() - itemCount : " + itemCount);
							Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onClick() - variant_name : " + variantName);
							
							int i = Integer.parseInt(variantName);
							Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onClick() - no : " + i);

							if(itemTypes[i].equals("1002") || itemTypes[i].equals("1007") || itemTypes[i].equals("1008")) {

								// When the flag is true the value is currently shown, so this tap
								// masks it again and restores the normal icon; otherwise it
								// unmasks the value and switches to the open-eye icon in the check
								// color.
								if(itemRevealed[i] == true) {
									itemActionIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_grey_400_24dp, null));
									itemActionIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
									valueViews[i].setTransformationMethod(PasswordTransformationMethod.getInstance());					
								}	
								else {
									itemActionIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_grey_400_24dp, null));
									itemActionIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewCheck));
									valueViews[i].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								}
							}
							else if(itemTypes[i].equals("1003")) {
								String link = valueViews[i].getText().toString();

								if (link.length() > 7) {

									try {
										if (!link.startsWith("http://") && !link.startsWith("https://")) {
											link = "http://" + link;
										}
										Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
										startActivity(browserIntent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							else if(itemTypes[i].equals("1009") || 
									itemTypes[i].equals("1010") || 
									itemTypes[i].equals("1011") || 
									itemTypes[i].equals("1018")) {

								// Opens the picker for this row; the chosen date arrives later
								// through DatePickerFragment.onDateSet.
								showDatePicker(valueViews[i], i);
							}
						
							// Flipped on every tap, whatever the type; only the masked-type branch
							// above reads it.
							itemRevealed[i] = !itemRevealed[i];
						}
					});

					itemValueLayouts[no].addView(itemActionIcons[no]);

					// The icon is visible only for the three type groups handled in the click
					// handler; for every other type it is GONE, so it takes no space in the row.
					if(itemTypes[no].equals("1002") || itemTypes[no].equals("1007") || itemTypes[no].equals("1008")) {
						itemActionIcons[no].setVisibility(View.VISIBLE);
					}					
					else if(itemTypes[no].equals("1003")) {
						itemActionIcons[no].setVisibility(View.VISIBLE);
					}
					else if(itemTypes[no].equals("1009") || 
							itemTypes[no].equals("1010") || 
							itemTypes[no].equals("1011") || 
							itemTypes[no].equals("1018")) {
						itemActionIcons[no].setVisibility(View.VISIBLE);
					}
					else {
						itemActionIcons[no].setVisibility(View.GONE);
					}

					// The name row goes in before its value row, so the layout alternates name,
					// value for each item in the query's sort order.
					mainItemsLayout.addView(itemLayouts[no]);
					mainItemsLayout.addView(itemValueLayouts[no]);

					// a failed item leaves its slot to the next row
					no++;
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				mCursor.moveToNext();
			}
			// 동적 메뉴 설정 끝-------------------------------------------------------
			
			mCursor.close();
		}
	    catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
	    catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true even when inflation throws, so the menu is still shown, possibly with no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onCreateOptionsMenu()");
		try {
			getMenuInflater().inflate(R.menu.menu_template_view, menu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onDestroy()");
		super.onDestroy();
	}
	
	/**
	 * The home button only finishes. The add action opens AddCardActivity for this template when
	 * the code is non-empty, and other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onOptionsItemSelected()");
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_menu_add: 
				if(templateCode.length() > 0) {
					openAddCard(templateCode);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onPause()");
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onPrepareOptionsMenu()");
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Runs on every return to this screen. It sets a white background, calls refresh, and logs a
	 * view_item analytics event tagged with this screen's name.
	 */
	@Override
	protected void onResume() {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onResume()");

		super.onResume();
		rootLayout.setBackgroundColor(Color.WHITE);

		refresh();
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword" + "#" + "ViewTemplateActivity");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ViewTemplateActivity");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

		MyApplication myPwdApplication = new MyApplication();
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "BITNALOG myPwdApplication.get(this).getAppStatus():" + myPwdApplication.get(this).getAppStatus());
		// When MyApplication reports the app came back from the background, the package's launch
		// intent is started in a cleared new task and this activity finishes, so the user
		// re-enters through the launch screen.
		if(myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND) {
			//App is in foreground
			Logger.logInfo("ViewTemplateActivity", "SmartPassword", "BITNALOG - 백그라운드에서 포그라운드로 돌아옴.");

			Intent intent	= this.getBaseContext().getPackageManager().getLaunchIntentForPackage( this.getBaseContext().getPackageName());

			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Logger.logInfo("ViewTemplateActivity", "SmartPassword", "onStop()");
		super.onStop();
	}
	
	/**
	 * Called from onResume with an empty body, so resuming does not reload the items built in
	 * onCreate.
	 */
	public void refresh() {
	}

	/**
	 * Finishes directly instead of calling the superclass, so back simply closes this screen.
	 */
	@Override
	public void onBackPressed() { 
		this.finish(); 
	}
	
	/**
	 * Receives clicks from the three title views registered in onCreate; the switch has only a
	 * default case, so those clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch(id) {
			default:
				break;
		}
	}	
}
