/*
 * Builds a new-card form from a stored template and saves what the user enters as a card. onCreate
 * reads the template's TB_TEMPLATE_LIST row to set the title hint, then loads its in-use
 * TB_TEMPLATE_ITEMS rows and builds, for each row, a label plus an editor row whose extra icon
 * depends on the item type code. Per-row data and views live in parallel arrays indexed by row
 * position, and click handlers recover that position from a string tag. Leaving goes through
 * confirmExit or the menu, and saveCard writes a TB_CARD_LIST row, one TB_CARD_ITEMS row per built
 * editor with non-empty values encrypted, and a TB_CARD_LOGS row, closing the screen only when all
 * three steps succeed.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MyApplication;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.Calendar;

import app.util.CryptoUtil;
import app.util.DateFormatUtils;
import app.util.Logger;
import app.db.DbManager;

public class AddCardActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Tag and owner passed to every Logger call in this class, including those in the static
	 * nested fragment.
	 */
	private static final String		LOG_TAG		= "AddCardActivity";
	private static final String		LOG_OWNER	= "SmartPassword";

	private FirebaseAnalytics		mFirebaseAnalytics;

	SharedPreferences				preferences;
	LinearLayout					mainLayout;

	LinearLayout					titleLayout;
	TextView						titleLabel;
	EditText						titleInput;
	LinearLayout					itemsContainer;

	int								itemCount	= -1;
	/**
	 * Parallel arrays sized to the item cursor's row count; slot i of each holds data for the same
	 * template row, and the view arrays below follow the same index.
	 */
	Integer[]						itemIds;
	Integer[]						templateIds;
	String[]						itemCardCodes;
	String[]						itemTypes;
	String[]						itemTitles;
	String[]						itemValues;
	String[]						itemSorts;

	LinearLayout[]					itemHeaderLayouts;
	TextView[]						itemNameViews;
	LinearLayout[]					itemValueLayouts;
	/**
	 * Static so the static DatePickerFragment can write a chosen date into it; each onCreate
	 * replaces it, so it holds the editors of the most recently created instance.
	 */
	static EditText[]				valueEditors;
	ImageView[]						itemVisibilityToggles;
	ImageView[]						itemGeneratorIcons;
	/**
	 * Per-row flag flipped on each tap of that row's toggle icon; for masked types it decides
	 * whether the next tap reveals or masks the value.
	 */
	boolean[]						valueVisible;

	LayoutInflater					inflater;
	/**
	 * Static so the static updateActionBarTitle can reach the custom title view; like valueEditors
	 * it points at the latest instance's view.
	 */
	static View						actionBarView;

	ClipboardManager				clipboardManager;

	/**
	 * Parallel resource arrays: cardNames[i] and itemNames[i] are the display names for
	 * cardCodes[i] and itemCodes[i], looked up through findCardIndex and findItemIndex.
	 */
	public String[]	cardCodes ;
	public String[]	cardNames ;
	public String[]	itemCodes ;
	public String[]	itemNames ;

	/**
	 * Template code from the launching intent; it selects the template rows and is stored as
	 * CT_CODE of the new card.
	 */
	String							templateCode;
	int								refer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Logger.logInfo(LOG_TAG, LOG_OWNER, "onCreate");
		super.onCreate(savedInstanceState);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		try
		{
			// FLAG_SECURE keeps the window out of screenshots and non-secure displays; a failure
			// here is only logged and the screen still opens.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setContentView(R.layout.add_card);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);            //기본 제목을 없앰

		inflater = LayoutInflater.from (this);
		// Inflated without a parent because the action bar takes it as its custom view; the same
		// view is later rewritten by updateActionBarTitle.
		actionBarView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);
		FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
		titleTextView.setText(R.string.title_add_card);

		getSupportActionBar().setCustomView(actionBarView);        //커스터마이징 한 뷰 올리기

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		mainLayout						= findViewById(R.id.main_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Intent intent		= getIntent();
		templateCode		 = intent.getStringExtra("INTENT_TEMPLATE_CODE");
		Logger.logInfo(LOG_TAG, LOG_OWNER, "mTemplateCode : " + templateCode);
		// Defaults to 0 when the extra is absent; here it is only logged.
		refer				= intent.getIntExtra("INTENT_REFER", 0);
		Logger.logInfo(LOG_TAG, LOG_OWNER, "mRefer : " + refer);

		clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		Resources			resources	= getResources();
		// Read before the database work below, which needs them for the title hint and the item
		// labels.
		cardCodes		= resources.getStringArray(R.array.array_card_code);
		cardNames		= resources.getStringArray(R.array.array_card_name);
		itemCodes		= resources.getStringArray(R.array.array_item_code);
		itemNames		= resources.getStringArray(R.array.array_item_name);

		titleLayout		= findViewById(R.id.linearTitle);
		titleLabel		= findViewById(R.id.textNameTitle);
		titleInput		= findViewById(R.id.textValueTitle);

		// 레이아웃에 리스너 설정
		titleLayout.setOnClickListener(this);
		titleLabel.setOnClickListener(this);
		titleInput.setOnClickListener(this);

		itemsContainer				= findViewById(R.id.linear00001);

		// Mirrors the typed title into the action bar after every edit, falling back to the
		// default title when the field is emptied.
		titleInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) {

				updateActionBarTitle(s.toString());

			}
		});

		/////////////////////////////////////////////////////////////////////////////////////////////////

		try
		{
			// sqlEscapeString wraps the code in single quotes and doubles any quote inside it, so
			// the code is matched as a literal.
			String whereClase = "CT_CODE = " + DatabaseUtils.sqlEscapeString(templateCode);

			Logger.logInfo(LOG_TAG, LOG_OWNER, "BackgroundJob " + "whereClase : " + whereClase);
			String							TABLE_NAME = "TB_TEMPLATE_LIST";

			String[]						mTableCols = new String[] { "_id", "CT_CODE", "CT_REGDATE", "CT_UPDATE", "CT_USE" } ;

			Cursor			mCursor = DbManager.getInstance(this).fetchRowsFromParams(LOG_TAG, TABLE_NAME, mTableCols, whereClase, null, null, null, null);
			int				logCursorCount = mCursor.getCount();
			Logger.logInfo(LOG_TAG, LOG_OWNER, "BackgroundJob " + "mCursor.getCount() :" + mCursor.getCount());

			mCursor.moveToFirst();

			int				dbRowId;
			String			dbCode;
			String			dbRegdate, dbUpdate, dbUse;

			// Only the first matching template row is read, and its code picks the card name shown
			// as the title's hint; with no row the hint stays as the layout sets it.
			if ( logCursorCount > 0 ) {

				dbRowId				= mCursor.getInt(0);
				dbCode				= mCursor.getString(1);
				dbRegdate			= mCursor.getString(2);
				dbUpdate			= mCursor.getString(3);
				dbUse				= mCursor.getString(4);

				// findCardIndex returns 0 when no code matches, so an unknown code shows the first
				// card name instead of failing.
				int		idx		= findCardIndex(dbCode);
				titleInput.setHint(cardNames[idx]);


			}// if ( logCursorCount > 0 )

			mCursor.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////

		try
		{
			String whereClase	= "";

			Logger.logInfo(LOG_TAG, LOG_OWNER, "whereClase : " + whereClase);
			String				itemsSql = " select " ;
			itemsSql += " a._id, a.CT_ID, a.CT_CODE, a.TI_TYPE, a.TI_NAME, a.TI_VALUE, a.TI_SORT, a.TI_REGDATE, a.TI_UPDATE, a.TI_USE " ;
			itemsSql += " from TB_TEMPLATE_ITEMS a " ;
			// Only items in use are loaded, ordered by TI_SORT and then _id. Rows are added to the
			// screen in this order, and saveCard saves them in it too.
			itemsSql += " where a.CT_CODE = " + DatabaseUtils.sqlEscapeString(templateCode) + " " ;
			itemsSql += " and a.TI_USE = 'Y' " ;
			itemsSql += " order by TI_SORT asc , _id asc " ;

			Logger.logInfo(LOG_TAG, LOG_OWNER, "BackgroundJob " + "sql :" + itemsSql);
			// No selection arguments are passed because the template code is already escaped into
			// the SQL text.
			Cursor			mCursor = DbManager.getInstance(this).fetchRawQuery(LOG_TAG, itemsSql, null);
			int				logCursorCount = mCursor.getCount();
			Logger.logInfo(LOG_TAG, LOG_OWNER, "mCursor.getCount() :" + mCursor.getCount());

			mCursor.moveToFirst();

			int				dbItemId, dbTemplateId;
			String			dbItemCode;
			String			dbItemType, dbItemName, dbItemValue;
			String			dbItemSort;

			int idx	= 0;
			// Arrays are sized from the row count before the loop; if a row throws, its slot is
			// refilled by the next row, and the trailing slots stay null.
			itemIds				= new Integer[logCursorCount];
			templateIds			= new Integer[logCursorCount];
			itemCardCodes		= new String[logCursorCount];
			itemTypes			= new String[logCursorCount];
			itemTitles			= new String[logCursorCount];
			itemValues			= new String[logCursorCount];
			itemSorts			= new String[logCursorCount];

			itemHeaderLayouts		= new LinearLayout[logCursorCount];
			itemNameViews			= new TextView[logCursorCount];
			itemValueLayouts		= new LinearLayout[logCursorCount];
			valueEditors			= new EditText[logCursorCount];
			itemVisibilityToggles	= new ImageView[logCursorCount];
			itemGeneratorIcons		= new ImageView[logCursorCount];
			valueVisible			= new boolean[logCursorCount];

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Sizes are given in dp and converted to pixels: with density 2.0, 10 dp gives 20 px
			// and 5 dp gives 10 px; at density 1.5, Math.round turns 5 dp (7.5) into 8 px.
			int		iconSize		= Math.round(45 * displayMetrics.density);
			int		eidtPadding		= Math.round(10 * displayMetrics.density);
			int		namePadding		= Math.round(5 * displayMetrics.density);
			int		liniearGap		= Math.round(0 * displayMetrics.density);
			// Each cursor row becomes one form entry; moveToNext sits outside the inner try, so a
			// row that throws still advances the cursor.
			while (!mCursor.isAfterLast()) {

				// 항목 하나가 실패해도 다음 행으로 계속 진행
				try
				{
					dbItemId				= mCursor.getInt(0);
					dbTemplateId			= mCursor.getInt(1);
					dbItemCode				= mCursor.getString(2);
					dbItemType				= mCursor.getString(3);
					dbItemName				= mCursor.getString(4);
					dbItemValue				= mCursor.getString(5);
					dbItemSort				= mCursor.getString(6);
					itemIds[idx]				= dbItemId;
					templateIds[idx]			= dbTemplateId;
					itemCardCodes[idx]		= dbItemCode;
					itemTypes[idx]			= dbItemType;
					itemTitles[idx]			= dbItemName;
					itemValues[idx]			= dbItemValue;
					itemSorts[idx]			= dbItemSort;

					// Empty template values stay empty strings and skip CryptoUtil.decrypt; others
					// are decrypted before they are used as the hint.
					if ( itemValues[idx].length() > 0 ) {
						itemValues[idx]		= CryptoUtil.decrypt(itemValues[idx]);
					}// if
					Logger.logInfo(LOG_TAG, LOG_OWNER, "Card Items - dbItemId, dbItemType, dbItemName :" + itemIds[idx] + ", " + itemTypes[idx] + ", " + itemTitles[idx]);

					// 레이아웃 생성
					itemHeaderLayouts[idx]		= new LinearLayout(this);
					itemNameViews[idx]			= new TextView(this);
					itemValueLayouts[idx]		= new LinearLayout(this);
					valueEditors[idx]			= new EditText(this);
					itemVisibilityToggles[idx]	= new ImageView(this);
					itemGeneratorIcons[idx]		= new ImageView(this);

					itemHeaderLayouts[idx].setId(idx);
					itemNameViews[idx].setId(idx);
					itemValueLayouts[idx].setId(idx);
					valueEditors[idx].setId(idx);
					itemVisibilityToggles[idx].setId(idx);
					itemGeneratorIcons[idx].setId(idx);

					valueVisible[idx]			= false;

					// itemCount holds the last filled index, not the number of rows. saveCard
					// loops with x <= itemCount to match, so with no row it stays -1.
					itemCount		= idx;

					itemHeaderLayouts[idx].setOrientation(LinearLayout.VERTICAL);

					// 레이아웃 레이아웃 지정
					LinearLayout.LayoutParams		itemHeaderLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemHeaderLp.topMargin		= eidtPadding;
					itemHeaderLayouts[idx].setLayoutParams(itemHeaderLp);

					// 이름 레이아웃 지정
					LinearLayout.LayoutParams		itemNameViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemNameViews[idx].setLayoutParams(itemNameViewLp);

					itemNameViews[idx].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));
					itemNameViews[idx].setTextAppearance(this, R.style.Dynamic_TextView_Name);
					// The label text comes from the item-name resource matched by type code, not
					// from the row's TI_NAME, and findItemIndex falls back to index 0 for an
					// unknown type.
					itemNameViews[idx].setText(itemNames[findItemIndex(itemTypes[idx])]);
					itemNameViews[idx].setPadding(eidtPadding, namePadding, 0, namePadding);

					itemHeaderLayouts[idx].addView(itemNameViews[idx]);

					// 내용 레이아웃 지정
					itemValueLayouts[idx].setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams		itemValueLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					itemValueLayoutLp.topMargin		= liniearGap;
					itemValueLayouts[idx].setLayoutParams(itemValueLayoutLp);
					itemValueLayouts[idx].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_content, null));

					// 내용 에디트 지정
					LinearLayout.LayoutParams		valueEditLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					valueEditors[idx].setLayoutParams(valueEditLp);
					// The row index is stored as a string tag, and each listener parses it back to
					// reach the matching slot of the parallel arrays, e.g. tag "3" addresses
					// valueEditors[3] and itemTypes[3].
					valueEditors[idx].setTag(""+idx);
					valueEditors[idx].setTextAppearance(this, R.style.Dynamic_TextView_Value);
					// The decrypted template value is shown only as a hint. saveCard reads
					// getText, so a field the user leaves untouched is saved empty.
					valueEditors[idx].setHint(itemValues[idx]);
					valueEditors[idx].setPadding(eidtPadding, namePadding, 0, namePadding);

					valueEditors[idx].setBackgroundColor(getResources().getColor(android.R.color.transparent));

					// Only logs the tapped row's index.
					valueEditors[idx].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

				        	String			cTag	= view.getTag().toString();
				        	int				no		= Integer.parseInt(cTag);
				        	Logger.logInfo(LOG_TAG, LOG_OWNER, "onClick() - no : " + no);

						}
	                });

					itemValueLayouts[idx].addView(valueEditors[idx]);

					// 비밀번호 생성기 레이아웃 지정 및 버튼 설정
					LinearLayout.LayoutParams		imgVisibilityLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imgVisibilityLp.gravity		= Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					imgVisibilityLp.rightMargin	= eidtPadding;
					itemGeneratorIcons[idx].setLayoutParams(imgVisibilityLp);

					if ( itemTypes[idx].equals("1002") )
					{
						itemGeneratorIcons[idx].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cog_24, null));
					}

					itemGeneratorIcons[idx].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));

					itemGeneratorIcons[idx].setTag(""+idx);
					itemGeneratorIcons[idx].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String variant_name = v.getTag().toString();
							Logger.logInfo(LOG_TAG, LOG_OWNER, "imageViewGenerator onClick() - itemCount : " + itemCount);
							Logger.logInfo(LOG_TAG, LOG_OWNER, "imageViewGenerator onClick() - variant_name : " + variant_name);
							int no = Integer.parseInt( variant_name ) ;
							Logger.logInfo(LOG_TAG, LOG_OWNER, "imageViewGenerator onClick() - no : " + no);

							// The row index travels to PasswordGeneratorDialogActivity as the
							// string extra arrayNo, and the reply is handled by
							// passwordGeneratorLauncher.
							Intent intent = new Intent(getApplicationContext(), PasswordGeneratorDialogActivity.class);
							intent.putExtra("arrayNo", "" + no);
							passwordGeneratorLauncher.launch(intent);

						}
					});

					itemValueLayouts[idx].addView(itemGeneratorIcons[idx]);

					if ( itemTypes[idx].equals("1002") ) {
						itemGeneratorIcons[idx].setVisibility(View.VISIBLE);
					}
					else {
						itemGeneratorIcons[idx].setVisibility(View.GONE);
					}

					// 보기/숨기기 레이아웃 지정 및 버튼 설정
					LinearLayout.LayoutParams		imgFavoriteLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imgFavoriteLp.gravity		= Gravity.RIGHT | Gravity.CENTER_VERTICAL;
					itemVisibilityToggles[idx].setLayoutParams(imgFavoriteLp);

					// Types 1002, 1007 and 1008 start masked with PasswordTransformationMethod and
					// an eye icon; 1003 gets a forward icon; 1009, 1010, 1011 and 1018 get a
					// calendar icon. Other types get no image here, and their toggle is hidden
					// further down.
					if ( itemTypes[idx].equals("1002") || itemTypes[idx].equals("1007") || itemTypes[idx].equals("1008"))
					{
						itemVisibilityToggles[idx].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_eye_24, null));
						itemVisibilityToggles[idx].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
						valueEditors[idx].setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					else if ( itemTypes[idx].equals("1003") )
					{
						itemVisibilityToggles[idx].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_forward_black_24dp, null));
						itemVisibilityToggles[idx].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
					}
					else if ( itemTypes[idx].equals("1009") || itemTypes[idx].equals("1010") || itemTypes[idx].equals("1011") || itemTypes[idx].equals("1018"))
					{
						itemVisibilityToggles[idx].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_calendar_24, null));
						itemVisibilityToggles[idx].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
					}

					itemVisibilityToggles[idx].setTag(""+idx);
					itemVisibilityToggles[idx].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
				        	String variant_name = v.getTag().toString();
				        	Logger.logInfo(LOG_TAG, LOG_OWNER, "onClick() - itemCount : " + itemCount);
				        	Logger.logInfo(LOG_TAG, LOG_OWNER, "onClick() - variant_name : " + variant_name);
				        	int no = Integer.parseInt( variant_name ) ;
				        	Logger.logInfo(LOG_TAG, LOG_OWNER, "onClick() - no : " + no);

							// For masked types valueVisible[no] is read before it is flipped at
							// the end: false means the value is now revealed with
							// HideReturnsTransformationMethod and the eye-off icon, true masks it
							// again with the eye icon.
							if ( itemTypes[no].equals("1002") || itemTypes[no].equals("1007") || itemTypes[no].equals("1008") ) {

								if ( valueVisible[no] )
						        {
									itemVisibilityToggles[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_eye_24, null));
									itemVisibilityToggles[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
									valueEditors[no].setTransformationMethod(PasswordTransformationMethod.getInstance());
								}
								else
								{
									itemVisibilityToggles[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_eye_off_24, null));
									itemVisibilityToggles[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewCheck));
									valueEditors[no].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
								}

							}
							else if ( itemTypes[no].equals("1003") )
							{
								// Type 1003 opens the typed text as a URI through an ACTION_VIEW
								// intent; text of 7 characters or fewer does nothing, an
								// 8-character text is tried, and a failure to start an activity is
								// only logged.
								String				strLocationText = valueEditors[no].getText().toString();

								if ( strLocationText.length() > 7 ) {

									try
									{
										Intent viewIntent;
										viewIntent =
												new Intent("android.intent.action.VIEW",
														Uri.parse(strLocationText));
										startActivity(viewIntent);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							}
							else if ( itemTypes[no].equals("1009") || itemTypes[no].equals("1010") || itemTypes[no].equals("1011") || itemTypes[no].equals("1018"))
							{
								// Date types open DatePickerFragment with the row index, and the
								// fragment writes the formatted date into valueEditors at that
								// index.
								showDatePicker(valueEditors[no], no);
							}

							// The flip runs for every type, but only the masked types read
							// valueVisible.
							valueVisible[no] = !valueVisible[no];
						}
	                });
					itemValueLayouts[idx].addView(itemVisibilityToggles[idx]);

					// Visibility mirrors the icon choice above: the types given an icon show the
					// toggle, all others hide it.
					if ( itemTypes[idx].equals("1002") || itemTypes[idx].equals("1007") || itemTypes[idx].equals("1008") ) {
						itemVisibilityToggles[idx].setVisibility(View.VISIBLE);
					}
					else if ( itemTypes[idx].equals("1003") ) {
						itemVisibilityToggles[idx].setVisibility(View.VISIBLE);
					}
					else if ( itemTypes[idx].equals("1009") || itemTypes[idx].equals("1010") || itemTypes[idx].equals("1011")  || itemTypes[idx].equals("1018")) {
						itemVisibilityToggles[idx].setVisibility(View.VISIBLE);
					}
					else {
						itemVisibilityToggles[idx].setVisibility(View.GONE);
					}

					// The label block and the value row are added as two separate children of
					// itemsContainer, in cursor order.
					itemsContainer.addView(itemHeaderLayouts[idx]);
					itemsContainer.addView(itemValueLayouts[idx]);
					/////////////////////////////////////////////////////////////////////////////////////////////////

					idx++;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				mCursor.moveToNext();
			}// while

			mCursor.close();

		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		/////////////////////////////////////////////////////////////////////////////////////////////////

	}// public void onCreate(Bundle savedInstanceState)

	protected void onStart() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onStart()");
		super.onStart();

	}// protected void onStart()

	protected void onResume() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onResume()");

		super.onResume();
		mainLayout.setBackgroundColor(Color.WHITE);

		refreshView();

		// Logs a VIEW_ITEM analytics event on every resume, not only on creation.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#AddCardActivity");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AddCardActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);


		MyApplication myPwdApplication = new MyApplication();
		Logger.logInfo(LOG_TAG, LOG_OWNER, "BITNALOG myPwdApplication.get(this).getAppStatus():" + myPwdApplication.get(this).getAppStatus());
		// When the application reports a return from the background, the launcher activity is
		// started in a fresh task and this screen finishes, so anything typed but not saved is
		// dropped.
		if (myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND)
		{
			// 백그라운드 상태->포어그라운드 상태로 전환되는 동작을 수행합니다.
			Logger.logInfo(LOG_TAG, LOG_OWNER, "BITNALOG - 백그라운드에서 포그라운드로 돌아옴.");


			Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(mStartActivity);

			finish();

		}// if (myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND)

	}// protected void onResume()

	@Override
	protected void onPause() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onPause()");
		super.onPause();
	}// protected void onPause()

	@Override
	protected void onStop() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onStop()");
		super.onStop();
	}// protected void onStop()

	@Override
	protected void onDestroy() {
		Logger.logInfo(LOG_TAG, LOG_OWNER, "onDestroy()");

		super.onDestroy();
	}// protected void onDestroy()

	public void refreshView() {

	}

	/**
	 * Static so the TextWatcher can call it without an instance; it writes into the shared
	 * actionBarView, and any exception, such as one from a null actionBarView, is only logged.
	 */
	public static void updateActionBarTitle(String title) {

		try {

			{
				// An empty string restores the default title text, so clearing the title field
				// also resets the bar.
				if ( title.length() > 0 ) {
					FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
					titleTextView.setText(title);
				}
				else {
					FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
					titleTextView.setText(R.string.title_add_card);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}// updateActionBarTitle

	/**
	 * With an empty title the screen closes without asking. Otherwise OK saves through saveCard,
	 * which finishes only on success, and Cancel closes without saving.
	 */
	public void confirmExit() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "checkCard()");

		{
			// After trim, a title of only spaces counts as empty and the screen closes without
			// asking.
			String			cardTitle			= titleInput.getText().toString().trim();
			Logger.logInfo(LOG_TAG, LOG_OWNER, "saveCard() - cardTitle : " + cardTitle);

			try
			{
				if ( ! cardTitle.equals("") ) {

					new MaterialDialog.Builder(AddCardActivity.this).title(R.string.dialog_alert)
						.content(R.string.dialog_save_detail)
						.positiveText(android.R.string.ok)
						.negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
		                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

		                    	saveCard();
		                    }
		                }).onNegative(new MaterialDialog.SingleButtonCallback() {
		                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

		                        finish();
		                    }
		                }).show();

				}
				else {
					finish();
				}

			}
			catch (Exception e)
			{
				// If building or showing the dialog throws, the error is logged and the screen is
				// closed anyway.
				e.printStackTrace();
				finish();
			}

		}

	}// confirmExit

	/////////////////////////////////////////////////////////////////////////////////////////////////

	public int findCardIndex(String cardCode) {

		// Linear, case-insensitive search of cardCodes that returns the first matching index or 0
		// when nothing matches, so the result can index cardNames directly; e.g. "ab" matching
		// "AB" at index 2 returns 2, while an unknown code returns 0.
		int			rtnVal		= 0;
		int			maxCont		= cardCodes.length;
		for(int x=0; x<maxCont; x++) {

			int		i			= cardCode.compareToIgnoreCase(cardCodes[x]);
			if( i == 0 ) {
				rtnVal			= x;
				break;
			}// if

		}// for(int x=0; x<maxCont; x++)

		return  rtnVal;
	}// findCardIndex

	/////////////////////////////////////////////////////////////////////////////////////////////////

	public int findItemIndex(String itemCode) {

		// Same search as findCardIndex, over itemCodes; the result indexes itemNames, with 0 for
		// an unknown code.
		int			rtnVal		= 0;
		int			maxCont		= itemCodes.length;
		for(int x=0; x<maxCont; x++) {

			int		i			= itemCode.compareToIgnoreCase(itemCodes[x]);
			if( i == 0 ) {
				rtnVal			= x;
				break;
			}// if

		}// for(int x=0; x<maxCont; x++)

		return  rtnVal;
	}// findItemIndex

	/////////////////////////////////////////////////////////////////////////////////////////////////

	public void saveCard() {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "saveCard() - itemCount : " + itemCount);

		try
		{
			// Hides the keyboard for the title field's window before saving; a failure is only
			// logged and saving continues.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		long		rowid;

		// check1 to check3 record the card row, its items and its log row; finish runs only when
		// all three are true.
		boolean		check1			= true, check2 = true, check3 = true;
		String		insert, insert2;

		String			cardTitle			= titleInput.getText().toString().trim();
		Logger.logInfo(LOG_TAG, LOG_OWNER, "saveCard() - cardTitle : " + cardTitle);

		// Unix seconds for the log row, by integer division of milliseconds, e.g. 1,234,567 ms
		// becomes 1,234 s.
		long			currentTimestamp	= System.currentTimeMillis() / 1000L;

		// An empty trimmed title inserts nothing, sets rowid to -1 and shows a snackbar, which
		// skips both later steps and keeps the screen open.
		if( cardTitle.length() > 0 )
		{

			ContentValues values = new ContentValues();
			values.put("CT_CODE", templateCode);
			values.put("CL_TITLE", cardTitle);

			// The new card's row id becomes the cl_id of every item and log row below; a negative
			// id skips them.
			rowid = DbManager.getInstance(this).insertRow(LOG_TAG, "TB_CARD_LIST", values);
		}

		else
		{
			rowid		= -1;
			check1		= false;
			Snackbar.make(findViewById(android.R.id.content), getString(R.string.toast_check_card_values), Snackbar.LENGTH_SHORT).show();
		}

		if( rowid >= 0 )
		{
			try
			{
				// Runs over indexes 0 to itemCount inclusive, one TB_CARD_ITEMS row per built
				// editor, in load order; with no items itemCount is -1 and the loop does not run.
				for( int x=0; x<=itemCount; x++ )
				{
					// ci_name is taken from the shown label, which came from the item-name
					// resource, and ci_value from the typed text, not from the hint.
					String		item_name		= itemNameViews[x].getText().toString().trim();
					String		item_value		= valueEditors[x].getText().toString().trim();

					// Empty values are stored as empty strings; only non-empty ones go through
					// CryptoUtil.encrypt.
					if ( item_value.length() > 0 )
					{
						item_value	= CryptoUtil.encrypt(item_value);
					}// if

					ContentValues itemValuesRow = new ContentValues();
					itemValuesRow.put("cl_id", rowid);
					itemValuesRow.put("ci_type", itemTypes[x]);
					itemValuesRow.put("ci_name", item_name);
					itemValuesRow.put("ci_value", item_value);
					itemValuesRow.put("ci_sort", itemSorts[x]);

					DbManager.getInstance(this).insertRow(LOG_TAG, "TB_CARD_ITEMS", itemValuesRow);
					Logger.logInfo(LOG_TAG, LOG_OWNER, "saveCard() - TB_CARD_ITEMS inserted - rowid, item_name, item_value : " + rowid + ", " + item_name + ", " + item_value);

				}// for

				check2		= true;

			}
			catch (Exception e)
			{
				// An exception mid-loop leaves the card row and the items already inserted, and
				// sets check2 false so the screen stays open; the log row below is still written
				// because rowid is valid.
				e.printStackTrace();
				check2		= false;
			}

		}// if( rowid >= 0 )
		else
		{
			check2		= false;
		}

		if( rowid >= 0 )
		{

			// Both concatenated values are numbers produced in this method; cg_kind is the literal
			// '1'.
			insert2	=
						" insert into TB_CARD_LOGS ( " +
						" cl_id, " +
						" cg_kind, " +
						" cg_regdate " +
						" ) values (" +
						rowid + "," +
						"'1', " +
						currentTimestamp +
						") ;" ;

			DbManager.getInstance(this).runSql(LOG_TAG, insert2);
			Logger.logInfo(LOG_TAG, LOG_OWNER, "TB_CARD_LOGS insert - rowid : " + rowid);

			check3		= true;
		}// if( rowid >= 0 )
		else
		{
			check3		= false;
		}

		// Any false flag leaves the screen open, and a later save inserts a new card row.
		if( check1 && check2 && check3 ) {
			finish();
		}

	}// saveCard

	/**
	 * Back goes through the same confirmation as the home button instead of closing directly.
	 */
	@Override
	public void onBackPressed() {

		confirmExit();

	}// public void onBackPressed()

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onOptionsItemSelected()");

		switch (item.getItemId()) {

			case R.id.action_menu_save:

				// Disabled before saving so a second tap cannot insert the card twice, and enabled
				// again when the screen stays open.
				item.setEnabled(false);

				saveCard();

				item.setEnabled(!isFinishing());

				break;

		    // Cancel closes at once without the confirmation dialog, discarding what was typed.
		    case R.id.action_menu_cancel:

		    	finish();
		    	break;

            // Home asks through confirmExit and consumes the event.
            case android.R.id.home:

            	confirmExit();

                return true;

		    default:

		        return super.onOptionsItemSelected(item);
		}

		return true;
	}// onOptionsItemSelected

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onCreateOptionsMenu()");

		try {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_card_add, menu);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return true;
	}// onCreateOptionsMenu

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Logger.logInfo(LOG_TAG, LOG_OWNER, "onPrepareOptionsMenu()");

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Passes the row index as the position argument and shows the fragment under the tag
	 * datePicker.
	 */
	public void showDatePicker(View view, int no) {

		DialogFragment			newFragment	= new DatePickerFragment();
		Bundle					bundles = new Bundle();

		bundles.putInt("position", no);
		newFragment.setArguments(bundles);
		newFragment.show(getSupportFragmentManager(), "datePicker");

	}

	/**
	 * Static nested fragment with no reference to the activity instance, so it writes the date
	 * through the static valueEditors array at the index read from its arguments.
	 */
	public static class DatePickerFragment extends DialogFragment
							implements DatePickerDialog.OnDateSetListener {

		int 			position;

		@Override
		public void onCreate(Bundle savedInstanceState){

			super.onCreate(savedInstanceState);

			Bundle		bundles		= getArguments();
			// Reads the index that showDatePicker put in the arguments; if the fragment is created
			// without arguments, getArguments returns null and this line throws.
			position				= bundles.getInt("position");

		}// onCreate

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
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Logger.logInfo(LOG_TAG, LOG_OWNER, "onDateSet() - year, month, day : " + year + "," + month + "," + day);

			// Builds year/MM/dd with zero padding before parsing; DatePicker months are 0-based,
			// so month 2 with day 7 becomes .../03/07 and month 10 with day 15 becomes .../11/15.
			String			TempDate				= String.valueOf(year);
			TempDate				+= "/";
			TempDate				+= month + 1 < 10 ? "0" + (month + 1) : String.valueOf(month + 1);
			TempDate				+= "/";
			TempDate				+= day < 10 ? "0" + day : String.valueOf(day);

			// Parsed and then reformatted with the date pattern DateFormatUtils gives for this
			// activity, so the field shows that pattern rather than year/MM/dd.
			TempDate				= DateFormatUtils.parseDate(getActivity(), TempDate).toString(DateFormatUtils.getDatePattern(getActivity()));

			valueEditors[position].setText(TempDate);

        }
    }// public static class DatePickerFragment extends DialogFragment

	@Override
	public void onClick(View v)
	{

		// 버튼 뷰의 ID를 읽어옵니다.
		int viewId = v.getId();

	} // public void onClick(View v)

	/**
	 * Registered as a field initializer, so registration happens while the activity is
	 * constructed, before it starts, as StartActivityForResult launchers require.
	 */
	ActivityResultLauncher passwordGeneratorLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
		@Override
		public void onActivityResult(ActivityResult result) {
			Logger.logInfo(LOG_TAG, LOG_OWNER, "registerForActivityResult - result : " + result);

			if (result.getResultCode() == Activity.RESULT_OK)
			{
				Intent			data = result.getData();
				String			result_no		= data.getStringExtra("result_no");
				String			result_pwd		= data.getStringExtra("result_pwd");

				Logger.logInfo(LOG_TAG, LOG_OWNER, "onActivityResult() - result_no : " + result_no);
				Logger.logInfo(LOG_TAG, LOG_OWNER, "onActivityResult() - result_pwd : " + (result_pwd == null ? "null" : "****"));

				// Applies the result only when result_no is non-empty and the password is longer
				// than 4 characters, e.g. a 5-character password is set and a 4-character one is
				// ignored.
				if ( result_no.length() > 0 && result_pwd.length() > 4 )
				{

					// result_no is parsed as the row index into valueEditors.
					int				idx					= Integer.parseInt(result_no);
					// Unlike the template hint, this sets the editor text, so the generated
					// password is what saveCard stores.
					valueEditors[idx].setText(result_pwd);

				}// if

			}

		}
	});
}// public class AddCardActivity extends AppCompatActivity
