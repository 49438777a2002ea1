/*
 * Shows one stored card and its items from the local database, and lets the user copy values,
 * reveal masked ones, open links, place calls, duplicate the card or soft-delete it. onCreate
 * reads the card id and a refer mode from the launching Intent. It then loads the TB_CARD_LIST row
 * and the active TB_CARD_ITEMS rows, decrypts each item value and builds a three-view block per
 * item into contentLayout. Parallel arrays indexed by item position hold both the data and the
 * views, and each click handler recovers that position from its view's string tag. Opening,
 * copying and deleting also write to the database and append a TB_CARD_LOGS row with kind '3', '1'
 * and '4' respectively.
 */
package com.tordaro.smartpassword.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MyApplication;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.text.DateFormat;
import java.util.Date;

import app.db.DbManager;

import app.util.CryptoUtil;
import app.util.Logger;

/**
 * Acts as the click listener only for the three title views; item views get their own anonymous
 * listeners.
 */
public class ViewCardActivity extends AppCompatActivity implements View.OnClickListener {
    private FirebaseAnalytics analytics;

    SharedPreferences prefs;
    private static final String TAG = "ViewCardActivity";

    LinearLayout mainLayout;
    View actionBarTitleView=null;

    /**
     * Row _id of the card in TB_CARD_LIST. It is 0 when the Intent carries no INTENT_CARD_ID, and
     * 0 still passes every dbId >= 0 check below.
     */
    int dbId;

    /**
     * CL_ID of each loaded item, parallel to itemIds.
     */
    Integer[] cardIds;

    /**
     * Raw column strings from the card row. The three date fields hold Unix seconds as text, and
     * all of these stay null if no row matched dbId.
     */
    String cardTitle;
    String cardCode;
    String regDate;
    String updateDate;
    String viewDate;
    String cardUse;

    /**
     * Per-item data arrays, all sized to the item cursor count and indexed by load position;
     * itemValues holds the decrypted text.
     */
    Integer[] itemIds;
    String[] itemTypes;
    String[] itemNames;
    String[] itemValues;

    /**
     * Parallel resource arrays: the label for a type code sits at the same index as the code,
     * which findItemIndex and the label lookup rely on.
     */
    public String[] itemCodes;
    public String[] itemLabels;

    LinearLayout titleLayout;
    TextView nameTitleView;
    TextView valueTitleView;
    LinearLayout contentLayout;
    LinearLayout dateLayout;
    TextView regDateView;
    TextView updateDateView;
    TextView viewDateView;

    /**
     * Value of INTENT_REFER, 0 when absent; 4 selects the read-only menu.
     */
    int refer;

    /**
     * Per-item view arrays parallel to the data arrays. When rows are dropped during loading, the
     * slots past the last built item stay null.
     */
    LinearLayout[]   itemLayouts;
    LinearLayout[]   itemRowLayouts;
    TextView[]       itemNameViews;
    LinearLayout[]   itemValueRows;
    TextView[]       itemValueViews;
    ImageView[]      passwordToggleIcons;

    ImageView[] itemCopyIcons;

    /**
     * True while the item's masked text is shown in clear; flipped on every click of that item's
     * toggle icon.
     */
    boolean[] passwordVisible;

    /**
     * Holds the index of the last item built, not the count: with three items it ends at 2, and
     * with none it keeps its default 0.
     */
    int itemCount;

    ClipboardManager clipboardManager;

    LayoutInflater inflater;

    /**
     * Soft-deletes the card: sets CL_USE to 'N' with the current seconds as CL_UPDATE, then
     * appends a kind '4' log row. A failed update is only printed and the log insert still runs. A
     * failed log insert shows the failed toast.
     */
    private void deleteCard(int itemId, String type) {

        try {

            // Unix seconds, matching the other CL_* and cg_regdate values, e.g. 5,000 ms becomes
            // 5.
            long regdate = System.currentTimeMillis() / 1000;
            String sql = "";

            try {

                if (dbId >= 0) {

                    // The row is kept rather than removed, so its items and log rows still point
                    // at this card id.
                    sql = " update TB_CARD_LIST set CL_USE = 'N' , CL_UPDATE = " + regdate + "  where _id = " + dbId + ";";

                    DbManager.getInstance(this).runSql(TAG, sql);

                    Logger.logInfo(TAG, "SmartPassword", "saveCard() - TB_CARD_LIST updated - mDbId : " + dbId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dbId >= 0) {

                sql = " insert into TB_CARD_LOGS (" +
                        "  cl_id," +
                        "  cg_kind," +
                        "  cg_regdate " +
                        " ) values (" +
                        Integer.toString(dbId) + ",'4', " + regdate +
                        ") ;";

                DbManager.getInstance(this).runSql(TAG, sql);

                Logger.logInfo(TAG, "SmartPassword", "TB_CARD_LOGS insert - mDbId : " + dbId);
            }

        } catch (Exception e) {
            Toast.makeText(ViewCardActivity.this, R.string.toast_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Duplicates the card in three steps: a new list row, copied item rows and a kind '1' log row.
     * It opens the editor on the copy only when all three flags end up true; otherwise nothing is
     * opened.
     */
    public void copyCard() {

        Logger.logInfo(TAG, "SmartPassword", "copyCard() - itemCount : " + itemCount);

        long regdate = System.currentTimeMillis() / 1000;

        long dbIdNew = -1;
        boolean isMainCopied = false;
        boolean isItemCopied = false;
        boolean isLogCopied = false;

        // Both the title and the type code must be non-empty; otherwise nothing is inserted,
        // dbIdNew stays -1 and both later steps are skipped.
        if ((cardTitle.length() > 0) && (cardCode.length() > 0)) {

            ContentValues vContentValues = new ContentValues();

            vContentValues.put("CT_CODE", cardCode);
            // The localized copy suffix is appended in parentheses, e.g. title Mail with a suffix
            // string Copy gives Mail (Copy).
            vContentValues.put("CL_TITLE", cardTitle + " (" + getString(R.string.text_copy) + ")");

            dbIdNew = DbManager.getInstance(ViewCardActivity.this).insertRow(TAG,
                    "TB_CARD_LIST",
                    vContentValues);

            // Set as soon as insertRow returns, whatever id it returned; the dbIdNew >= 0 checks
            // below decide whether the rest runs.
            isMainCopied = true;
        }

        if (dbIdNew >= 0) {

            try {

                // Copies rows inside SQL with the new card id substituted, so CI_VALUE is copied
                // in its stored, encrypted form rather than from itemValues. The select has no
                // CI_USE filter, so rows in any CI_USE state are copied. CI_USE is not in the
                // column list, so the copies do not carry the source rows' CI_USE value.
                String sql = " insert into TB_CARD_ITEMS (" +
                        "  cl_id," +
                        "  ci_type," +
                        "  ci_name," +
                        "  ci_value," +
                        "  ci_sort " +
                        " )  select " + Long.toString(dbIdNew) + " as cl_id, " +
                        "ci_type, ci_name, ci_value, ci_sort" +
                        " " + " from  TB_CARD_ITEMS where CL_ID = " + Integer.toString(dbId) + ";";

                DbManager.getInstance(ViewCardActivity.this).runSql(TAG, sql);

                Logger.logInfo(TAG, "SmartPassword", "saveCard() - TB_CARD_ITEMS inserted - rowid : " + dbIdNew);

                isItemCopied = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dbIdNew >= 0) {

            String sql = " insert into TB_CARD_LOGS (" +
                    "  cl_id," +
                    "  cg_kind," +
                    "  cg_regdate " +
                    " ) values (" +
                    Long.toString(dbIdNew) + ",'1', " + regdate +
                    ") ;";

            // Not wrapped in try, so an exception here propagates out of copyCard into the
            // dialog's click handler.
            DbManager.getInstance(this).runSql(TAG, sql);

            Logger.logInfo(TAG, "SmartPassword", "TB_CARD_LOGS insert - rowid : " + dbIdNew);

            isLogCopied = true;
        }

        // Only a full success leaves through the editor; any failed step keeps the user on this
        // screen.
        if(!(  (isMainCopied) && (isItemCopied) && (isLogCopied))   ) {

        } else {
            Intent intent = new Intent(this, EditCardActivity.class);
            // insertRow returns a long; it is narrowed to int here because INTENT_CARD_ID is sent
            // and read as an int elsewhere in this screen.
            intent.putExtra("INTENT_CARD_ID", (int) dbIdNew);
            intent.putExtra("INTENT_REFER", 1);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Linear, case-insensitive search of itemCodes. Returns 0 both for a match at the first
     * position and for no match, so an unknown type code shows the first label in itemLabels. A
     * null argument throws.
     */
    public int findItemIndex(String str) {
        int ret = 0;

        for (int i = 0; i < itemCodes.length; i++) {
            if (str.compareToIgnoreCase(itemCodes[i]) == 0) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled text, then toasts the
     * platform's Copy string as feedback.
     */
    public void copyToClipboard(String strText) {
        ClipData clip = ClipData.newPlainText("text", strText);

        // Set the clipboard's primary clip.
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, getText(android.R.string.copy), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Whichever of the three title views was tapped, the card title is what gets copied.
        switch (v.getId()) {
            case R.id.linearTitle:
            case R.id.textNameTitle:
            case R.id.textValueTitle:
                copyToClipboard(valueTitleView.getText().toString());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);


        try {
            //화면 캡쳐하지 못하도록, SurfaceView 이외의 View 화면에도 적용합니다.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.view_card);

        // The built-in title is hidden and replaced by an inflated custom view whose
        // FontFitTextView carries the screen title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = LayoutInflater.from(ViewCardActivity.this);
        actionBarTitleView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);

        FontFitTextView vTitleView=(FontFitTextView)actionBarTitleView.findViewById(R.id.acionbar_title);
        vTitleView.setText(R.string.title_view_card);
        getSupportActionBar().setCustomView(actionBarTitleView);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = (LinearLayout)findViewById(R.id.main_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*******************************************************************
         *
         * Get Intent Information
         *
         *******************************************************************/
        Intent intent = getIntent();

        // Defaults to 0 when the extra is missing. The value is concatenated straight into the SQL
        // strings below.
        dbId = intent.getIntExtra("INTENT_CARD_ID", 0);

        Logger.logInfo(TAG, "SmartPassword", "mDbId : " + dbId);

        refer = intent.getIntExtra("INTENT_REFER", 0);

        Logger.logInfo(TAG, "SmartPassword", "mRefer : " + refer);

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Loaded before the items are built, because the label of each item is looked up through
        // these arrays.
        itemCodes  = getResources().getStringArray(R.array.array_item_code);
        itemLabels = getResources().getStringArray(R.array.array_item_name);

        // Main Layout Assign
        titleLayout = (LinearLayout) findViewById(R.id.linearTitle);
        nameTitleView = (TextView) findViewById(R.id.textNameTitle);
        valueTitleView = (TextView) findViewById(R.id.textValueTitle);

        // Registered for all three views, so a tap anywhere on the title area reaches onClick.
        titleLayout.setOnClickListener(this);
        nameTitleView.setOnClickListener(this);
        valueTitleView.setOnClickListener(this);

        contentLayout = (LinearLayout) findViewById(R.id.linear00001);

        dateLayout = (LinearLayout) findViewById(R.id.linearTextDate);
        regDateView = (TextView) findViewById(R.id.textRegdate);
        updateDateView = (TextView) findViewById(R.id.textUpdate);
        viewDateView = (TextView) findViewById(R.id.textViewdate);

        try {

            /*******************************************************************
             *
             * Fetch Data from TB_CARD_LIST
             *
             *******************************************************************/
            String whereClase = "_id = " + dbId;

            Logger.logInfo(TAG, "SmartPassword", "BackgroundJob whereClase : " + whereClase);

            String[] projection = new String[]{
                    "_id",
                    "CT_CODE",
                    "CL_TITLE",
                    "CL_REGDATE",
                    "CL_UPDATE",
                    "CL_VIEWDATE",
                    "CL_USE"
            };

            Cursor mCursor = DbManager.getInstance(ViewCardActivity.this).fetchRowsFromParams(TAG,
                    "TB_CARD_LIST",
                    projection,
                    whereClase,
                    null,
                    null,
                    null,
                    null);

            // With no matching row the card fields stay null and the title view keeps whatever the
            // layout set.
            int mItemCount = mCursor.getCount();

            Logger.logInfo(TAG, "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());

            mCursor.moveToFirst();

            if (mItemCount > 0) {

                int dbListId = mCursor.getInt(0);
                cardCode = mCursor.getString(1);
                cardTitle = mCursor.getString(2);
                regDate = mCursor.getString(3);
                updateDate = mCursor.getString(4);
                viewDate = mCursor.getString(5);
                cardUse = mCursor.getString(6);

                valueTitleView.setText(cardTitle);
            }
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            /*******************************************************************
             *
             * Fetch Data from TB_CARD_ITEMS
             *
             *******************************************************************/
            String whereClase = "";

            Logger.logInfo(TAG, "SmartPassword", "whereClase : " + whereClase);

            // Only active items (CI_USE 'Y') of this card, ordered by CI_SORT and then by _id, so
            // items with equal sort values appear in _id order.
            String sql = " select " +
                    " a._id, a.CL_ID, a.CI_TYPE, a.CI_NAME, a.CI_VALUE, a.CI_SORT, a.CI_REGDATE, a.CI_UPDATE, a.CI_USE " +
                    " from TB_CARD_ITEMS a " +
                    " where a.CL_ID = " + dbId + " " +
                    " and a.CI_USE = 'Y' " +
                    " order by CI_SORT asc , _id asc " + " ";

            Logger.logInfo(TAG, "SmartPassword", "BackgroundJob sql :" + sql);

            Cursor mCursor = DbManager.getInstance(ViewCardActivity.this).fetchRawQuery(TAG, sql, null);

            int mItemCount = mCursor.getCount();

            Logger.logInfo(TAG, "SmartPassword", "mCursor.getCount() :" + mCursor.getCount());

            mCursor.moveToFirst();

            // Every array gets the full row count up front, so rows dropped in the loop leave
            // trailing null slots.
            itemIds = new Integer[mItemCount];
            cardIds = new Integer[mItemCount];
            itemTypes   = new String[mItemCount];
            itemNames   = new String[mItemCount];
            itemValues  = new String[mItemCount];

            itemLayouts         = new LinearLayout[mItemCount];
            itemRowLayouts      = new LinearLayout[mItemCount];
            itemNameViews       = new TextView[mItemCount];
            itemValueRows       = new LinearLayout[mItemCount];
            itemValueViews      = new TextView  [mItemCount];
            passwordToggleIcons = new ImageView [mItemCount];
            itemCopyIcons       = new ImageView [mItemCount];

            passwordVisible = new boolean [mItemCount];

            // Sizes are given in dp and converted to pixels with the screen density. At density
            // 2.0 the label row is 90 px high, the margin 20 px and the text padding 10 px;
            // contentMargin is 0 at any density.
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int titleHeight     = Math.round(45 * metrics.density);
            int layoutMargin    = Math.round(10 * metrics.density);
            int titlePadding    = Math.round(5  * metrics.density);
            int contentMargin   = Math.round(0  * metrics.density);

            // the index only advances when an item has been added completely
            for (int i = 0; !(mCursor.isAfterLast()); ) {
                // Anything thrown for one row, such as a null value or an exception from
                // CryptoUtil.decrypt, lands in the inner catch. Because i is not advanced, the
                // next row overwrites the partly built slot.
                try {
                    itemIds[i] = mCursor.getInt(0);
                    cardIds[i] = mCursor.getInt(1);
                    itemTypes[i] = mCursor.getString(2);
                    itemNames[i] = mCursor.getString(3);
                    itemValues[i] = mCursor.getString(4);

                    // Empty values are kept as they are and only non-empty text is decrypted; a
                    // null value throws here and drops the row.
                    if (itemValues[i].length() > 0)
                        itemValues[i] = CryptoUtil.decrypt(itemValues[i]);

                    Logger.logInfo(TAG, "SmartPassword", "Card Items - dbItemId, dbItemType, dbItemName :" + itemIds[i] + ", " + itemTypes[i] + ", " + itemNames[i]);

                    // All seven views of an item share the item index as their id; the handlers
                    // below find their item through the string tag instead.
                    itemLayouts[i] = new LinearLayout(ViewCardActivity.this);
                    itemLayouts[i].setId(i);

                    itemRowLayouts[i] = new LinearLayout(ViewCardActivity.this);
                    itemRowLayouts[i].setId(i);

                    itemNameViews[i] = new TextView(ViewCardActivity.this);
                    itemNameViews[i].setId(i);

                    itemValueRows[i] = new LinearLayout(ViewCardActivity.this);
                    itemValueRows[i].setId(i);

                    itemValueViews[i] = new TextView(ViewCardActivity.this);
                    itemValueViews[i].setId(i);

                    passwordToggleIcons[i] = new ImageView(ViewCardActivity.this);
                    passwordToggleIcons[i].setId(i);

                    itemCopyIcons[i] = new ImageView(ViewCardActivity.this);
                    itemCopyIcons[i].setId(i);

                    passwordVisible[i] = false;

                    itemCount = i;
                    Logger.logInfo(TAG, "SmartPassword", "itemCount - " + itemCount);

                    // New Layout
                    itemLayouts[i].setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp0.topMargin = layoutMargin;
                    itemLayouts[i].setLayoutParams(lp0);

                    // The label row has a fixed height of titleHeight pixels, whatever the text
                    // size.
                    itemRowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
                    lp1.topMargin = contentMargin;
                    itemRowLayouts[i].setLayoutParams(lp1);
                    itemRowLayouts[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));

                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    lp2.gravity = Gravity.CENTER_VERTICAL;
                    itemNameViews[i].setLayoutParams(lp2);
                    itemNameViews[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));
                    itemNameViews[i].setTextAppearance(this, R.style.Dynamic_TextView_Name);
                    // The label comes from the type code through findItemIndex, not from the
                    // stored CI_NAME.
                    itemNameViews[i].setText(itemLabels[findItemIndex(itemTypes[i])]);
                    itemNameViews[i].setPadding(layoutMargin, titlePadding, 0, titlePadding);
                    itemRowLayouts[i].addView(itemNameViews[i]);

                    itemValueRows[i].setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp3.topMargin = contentMargin;
                    itemValueRows[i].setLayoutParams(lp3);
                    itemValueRows[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_content, null));

                    LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    itemValueViews[i].setLayoutParams(lp4);
                    // The index is stored as a string tag; the click handler parses it back and
                    // reads the current text of this same view.
                    itemValueViews[i].setTag("" + i);
                    itemValueViews[i].setTextAppearance(this, R.style.Dynamic_TextView_Value);
                    itemValueViews[i].setText(itemValues[i]);
                    itemValueViews[i].setPadding(layoutMargin, titlePadding, 0, titlePadding);
                    itemValueViews[i].setBackgroundColor(getResources().getColor(android.R.color.transparent));

                    // Tapping the value copies it. getText returns the underlying text, so a
                    // masked value is copied in clear even while dots are shown.
                    itemValueViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int no = Integer.parseInt(v.getTag().toString());
                            Logger.logInfo(TAG, "SmartPassword", "onClick() - no : " + no);
                            String strToCopy = itemValueViews[no].getText().toString();
                            copyToClipboard(strToCopy);
                        }
                    });
                    itemValueRows[i].addView(itemValueViews[i]);

                    LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp6.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    lp6.rightMargin = layoutMargin;
                    itemCopyIcons[i].setLayoutParams(lp6);
                    
                    // Only type 1002 gets the copy drawable; for all other types the icon is set
                    // GONE below.
                    if(itemTypes[i].equals("1002")) {
                        itemCopyIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_copy_black_24dp, null));
                    }
                    itemCopyIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext() , R.color.colorViewNormal));
                    // An ARGB colour with half alpha, so the icon background is partly
                    // see-through.
                    itemCopyIcons[i].setBackgroundColor(Color.parseColor("#80f6f6f6"));
                    itemCopyIcons[i].setTag("" + (i));
                    // Same effect as tapping the value itself: copies the text of the value view
                    // with the same index.
                    itemCopyIcons[i].setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                          String variant_name = v.getTag().toString();
                          Logger.logInfo(TAG, "SmartPassword", "ImageViewCopyPwd onClick() - itemCount : " + itemCount);
                          Logger.logInfo(TAG, "SmartPassword", "ImageViewCopyPwd onClick() - variant_name : " + variant_name);
                          int no = Integer.parseInt(variant_name);
                          Logger.logInfo(TAG, "SmartPassword", "ImageViewCopyPwd onClick() - no : " + (no));

                          String strToCopy = itemValueViews[no].getText().toString();
                          copyToClipboard(strToCopy);
                      }
                    });
                    itemValueRows[i].addView(itemCopyIcons[i]);

                    if(itemTypes[i].equals("1002")) {
                        itemCopyIcons[i].setVisibility(View.VISIBLE);
                    } else {
                        itemCopyIcons[i].setVisibility(View.GONE);
                    }

                  LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(
                          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                  lp7.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                  passwordToggleIcons[i].setLayoutParams(lp7);

                  // Types 1002, 1007 and 1008 start masked with PasswordTransformationMethod and
                  // get the eye icon. 1003 gets the ic_language icon and 1016 the phone icon. Any
                  // other type gets no drawable and is hidden below.
                  if(!itemTypes[i].equals("1002") && !itemTypes[i].equals("1007") && !itemTypes[i].equals("1008")) {
                      if(itemTypes[i].equals("1003")) {
                          passwordToggleIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_language_24dp, null));
                          passwordToggleIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext() , R.color.colorViewNormal));
                      } else if(itemTypes[i].equals("1016")){
                          passwordToggleIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_local_phone_black_24dp, null));
                          passwordToggleIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext() , R.color.colorViewNormal));
                      }
                  } else {
                      passwordToggleIcons[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_black_24dp, null));
                      passwordToggleIcons[i].setColorFilter(ContextCompat.getColor(getApplicationContext() , R.color.colorViewNormal));
                      itemValueViews[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
                  }

                  passwordToggleIcons[i].setBackgroundColor(Color.parseColor("#80f6f6f6"));
                  passwordToggleIcons[i].setTag("" + (i));
                  // One handler serves three behaviours, chosen by the item's type code at click
                  // time.
                  passwordToggleIcons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      String variant_name = v.getTag().toString();
                      Logger.logInfo(TAG, "SmartPassword", "onClick() - itemCount : " + itemCount);
                      Logger.logInfo(TAG, "SmartPassword", "onClick() - variant_name : " + variant_name);
                      int no = Integer.parseInt(variant_name);
                      Logger.logInfo(TAG, "SmartPassword", "onClick() - no : " + (no));
                      // For masked types, a false passwordVisible means the text is hidden, so
                      // this click reveals it with HideReturnsTransformationMethod; a true value
                      // re-masks it and restores the normal icon colour.
                      if(itemTypes[no].equals("1002") || itemTypes[no].equals("1007") || itemTypes[no].equals("1008")) {
                          if (passwordVisible[no]) {
                              passwordToggleIcons[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_black_24dp, null));
                              passwordToggleIcons[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                              itemValueViews[no].setTransformationMethod(PasswordTransformationMethod.getInstance());
                          } else {
                              passwordToggleIcons[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_black_24dp, null));
                              passwordToggleIcons[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewCheck));
                              itemValueViews[no].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                          }
                      } else if(itemTypes[no].equals("1003")){
                          String webSiteUrl = itemValueViews[no].getText().toString();
                          if(webSiteUrl.length() > 7) {
                              try {
                                  String linkUrl = webSiteUrl;
                                  if(((!webSiteUrl.startsWith("http://")))&&(!webSiteUrl.startsWith("https://")))
                                      linkUrl = "http://" + webSiteUrl;

                                  // If no app handles the view intent, startActivity throws and
                                  // the catch only prints the exception.
                                  Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                                  startActivity(it);
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                      } else if(itemTypes[no].equals("1016")){
                          String phoneToCall = itemValueViews[no].getText().toString();
                          Logger.logInfo(TAG, "SmartPassword", "onClick() - phone : " + phoneToCall);
                          // Only values longer than 10 characters are dialled: a 10-character
                          // number does nothing and an 11-character one is called.
                          if(phoneToCall.length() > 10) {
                              // Initiate Calling
                              try {
                                  Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                                  phoneIntent.setData(Uri.parse("tel:" + phoneToCall));

                                  // ACTION_CALL dials without user confirmation, so CALL_PHONE is
                                  // checked first; this screen reports a denial but does not
                                  // request the permission.
                                  if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                                          == PackageManager.PERMISSION_GRANTED) {
                                      startActivity(phoneIntent);
                                  } else{
                                      Toast.makeText(ViewCardActivity.this, "Permission denied!", Toast.LENGTH_LONG).show();
                                  }
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                          }
                      }
                      // Flipped on every toggle click, including link and phone items, where the
                      // flag has no visible effect.
                      passwordVisible[no] = !(passwordVisible[no]);
                    }
                  });

                  itemValueRows[i].addView(passwordToggleIcons[i]);

                  // Visible for the masked types, link and phone items; hidden for everything
                  // else, matching the drawable choice above.
                  if(!itemTypes[i].equals("1002") && !itemTypes[i].equals("1007") && !itemTypes[i].equals("1008")) {
                      if(itemTypes[i].equals("1003")){
                          passwordToggleIcons[i].setVisibility(View.VISIBLE);
                      } else if(itemTypes[i].equals("1016")){
                          passwordToggleIcons[i].setVisibility(View.VISIBLE);
                      } else {
                          passwordToggleIcons[i].setVisibility(View.GONE);
                      }
                  } else {
                    passwordToggleIcons[i].setVisibility(View.VISIBLE);
                  }

                    // Added in this order: spacer, label row, then value row.
                    contentLayout.addView(itemLayouts[i]);
                    contentLayout.addView(itemRowLayouts[i]);
                    contentLayout.addView(itemValueRows[i]);

                    // Reached only after every step above succeeded for this row.
                    i++;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after the catch too, so a failed row is skipped rather than retried
                // forever.
                mCursor.moveToNext();

            }

            mCursor.close();

            // Stored values are Unix seconds as text; multiplying by 1000L gives the milliseconds
            // Date expects, e.g. 1000 becomes 1,000,000. A null string or one Integer.parseInt
            // rejects throws, the catches below take it, and the remaining date views stay unset.
            if (regDate.length() > 0) {
                long unixseconds = Integer.parseInt(regDate) * 1000L;
                // convert seconds to milliseconds
                Date date = new java.util.Date(unixseconds);

                // Formatted with the device's default locale and time zone.
                DateFormat df = DateFormat.getDateTimeInstance();
                regDateView.setText("" + df.format(date));
            }


            if (updateDate.length() > 0) {
                long unixseconds = Integer.parseInt(updateDate) * 1000L;
                // convert seconds to milliseconds
                Date date = new java.util.Date(unixseconds);

                DateFormat df = DateFormat.getDateTimeInstance();
                updateDateView.setText("" + df.format(date));
            }


            if (viewDate.length() > 0) {
                long unixseconds = Integer.parseInt(viewDate) * 1000L;
                // convert seconds to milliseconds
                Date date = new java.util.Date(unixseconds);

                DateFormat df = DateFormat.getDateTimeInstance();
                viewDateView.setText("" + df.format(date));
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Taken after loading, so the view date written below is not shown on this open; the date
        // views show the previous view time.
        long regdate = System.currentTimeMillis() / 1000;

        try {

            if (dbId >= 0) {

                // Stamps CL_VIEWDATE with the current seconds each time the screen is created.
                String sql = " update TB_CARD_LIST set " +
                        " CL_VIEWDATE   =  " + regdate + " " +
                        " where _id = " + dbId + ";";

                DbManager.getInstance(ViewCardActivity.this).runSql(TAG, sql);

                Logger.logInfo(TAG, "SmartPassword", "TB_CARD_LIST updated - mDbId : " + dbId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Appends the kind '3' log row for this view. It is not wrapped in try, so a failure here
        // propagates out of onCreate.
        if (dbId >= 0) {
            String sql = " insert into TB_CARD_LOGS (" +
                    "  cl_id," +
                    "  cg_kind," +
                    "  cg_regdate " +
                    " ) values (" +
                    Integer.toString(dbId) + ",'3', " + regdate +
                    ") ;";

            DbManager.getInstance(this).runSql(TAG, sql);

            Logger.logInfo(TAG, "SmartPassword", "TB_CARD_LOGS insert - mDbId : " + dbId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        Logger.logInfo(TAG, "SmartPassword", "onCreateOptionsMenu()");
        try {
            // refer 4 selects the read-only menu resource; every other value, including the
            // default 0, gets menu_card_view.
            if (refer == 4) {
                getMenuInflater().inflate(R.menu.menu_card_view_readonly, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_card_view, menu);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(TAG, "SmartPassword", "onDestroy()");

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.logInfo(TAG, "SmartPassword", "onOptionsItemSelected()");
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Home arrow closes the screen instead of navigating to a parent.
                finish();
                return true;
            case R.id.action_menu_edit:
                // The editor gets the same card id with INTENT_REFER 1. This screen finishes, so
                // leaving the editor does not return here.
                Intent intent = new Intent(this, EditCardActivity.class);
                intent.putExtra("INTENT_CARD_ID", dbId);
                intent.putExtra("INTENT_REFER", 1);
                startActivity(intent);
                finish();
                return true;
            case R.id.action_menu_copy:

                // Disabled before the dialog appears, so a second tap cannot stack another copy
                // dialog. Cancel enables it again.
                item.setEnabled(false);

                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewCardActivity.this);
                    // Runs the copy and then closes this screen whatever the outcome.
                    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // On success copyCard has already started the editor and called
                            // finish. The extra finish here also closes the screen when the copy
                            // did not complete.
                            copyCard();
                            finish();
                        }
                    };

                    // setCancelable(false) forces a button choice. Only Cancel re-enables the menu
                    // item, and OK closes the screen anyway.
                    builder.setMessage(R.string.dialog_copy_detail)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, positiveClickListener)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    item.setEnabled(true);
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert = builder.create();
                    alert.setTitle(R.string.dialog_copy_title);
                    alert.setIcon(R.drawable.ic_help_outline_black_48dp);
                    alert.show();

                } catch (Exception e) {

                }
                return true;
            case R.id.action_menu_delete:

                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewCardActivity.this);
                    // deleteCard only flags the row; the screen then closes whether or not the
                    // update succeeded.
                    DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCard(dbId, "exit");
                            finish();
                        }
                    };

                    // Unlike the copy action, the menu item stays enabled while this dialog is
                    // open.
                    builder.setMessage(R.string.dialog_delete_detail)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, positiveClickListener)
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    final AlertDialog alert = builder.create();
                    alert.setTitle(R.string.dialog_delete_title);
                    alert.setIcon(R.drawable.ic_help_outline_black_48dp);
                    alert.show();

                } catch (Exception e) {

                }
                return true;

            default:
                // Unhandled menu ids fall through to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        Logger.logInfo(TAG, "SmartPassword", "onPause()");
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logInfo(TAG, "SmartPassword", "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        Logger.logInfo(TAG, "SmartPassword", "onResume()");
        super.onResume();
        // The background is reset to white on every resume.
        mainLayout.setBackgroundColor(Color.WHITE);

        refreshData();

        // Logs a VIEW_ITEM analytics event on every resume, with a fixed item id, name and content
        // type.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#ViewCardActivity");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ViewCardActivity");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        MyApplication myPwdApplication = new MyApplication();

        Logger.logInfo(TAG, "SmartPassword", "APPLOG myPwdApplication.get(this).getAppStatus():" + myPwdApplication.get(this).getAppStatus());

        // The status is read through MyApplication.get(this). On RETURNED_TO_FOREGROUND, the app's
        // launch Intent is started in a new, cleared task and this screen finishes, so coming back
        // from the background restarts at the launcher activity instead of showing the card.
        if (myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND){

            Logger.logInfo(TAG, "SmartPassword", "APPLOG - 백그라운드에서 포그라운드로 돌아옴.");

            Intent i = getBaseContext().getPackageManager().
                    getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onStart() {
        Logger.logInfo(TAG, "SmartPassword", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.logInfo(TAG, "SmartPassword", "onStop()");
        super.onStop();
    }

    public void refreshData() {

    }

    @Override
    public void onBackPressed() {
        // Just finishes the screen, the same as the Home arrow.
        finish();
    }
}
