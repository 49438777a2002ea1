/*
 * Lets the user edit one stored card: its title from TB_CARD_LIST and its active items from
 * TB_CARD_ITEMS. refreshDisplay decrypts each item value and builds a strip of views for it, with
 * icons to move, delete, mask or unmask, open as a web address, pick a date or fetch a generated
 * password. Per-row state lives in parallel arrays indexed by row position, and each view's tag
 * holds that index as text so the listeners can find their row again. Each database change made
 * here (reorder, delete, add) is followed by refreshDisplay, which rebuilds every array and view.
 * saveCard encrypts the edited values, writes them back with a log row, and closes the screen.
 */
package com.tordaro.smartpassword.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.MyApplication;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.db.DbManager;

import app.util.CryptoUtil;
import app.util.DateFormatUtils;
import app.util.Logger;

/**
 * Serves as its own click listener for the static title views and the add button; the per-row
 * views built in refreshDisplay get anonymous listeners instead.
 */
public class EditCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Dialog fragment that writes a picked date into one value field. Being a static nested class
     * it has no enclosing activity instance, so it reaches the field through the static
     * textViewValue array at the index passed in its arguments.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Row index into textViewValue, read from the "position" argument that showDatePicker
         * sets.
         */
        int dialogPosition;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // showDatePicker always supplies this bundle, so getArguments is non-null on that
            // path.
            Bundle arg = this.getArguments();
            this.dialogPosition = arg.getInt("position");
        }

        /**
         * The picker always opens on today's date, not on the date already shown in the field.
         */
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

        /**
         * DatePicker reports the month zero-based, hence the +1 before padding. For example, month
         * 8 and day 7 become "09" and "07", so the string passed on is year, then "09", then "07",
         * joined by slashes.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onDateSet() - year, month, day : " + year + "," + month + "," + day);
            String strMonth = String.valueOf(month + 1);
            if ((month + 1) < 10) {
                strMonth = "0" + strMonth;
            }
            String strDay = String.valueOf(day);
            if (day < 10) {
                strDay = "0" + strDay;
            }
            String strYear = String.valueOf(year);

            String mDate = strYear + "/" + strMonth + "/" + strDay;
            // The slash-separated string is parsed back through DateFormatUtils and re-rendered in
            // the pattern getDatePattern returns for this context, so the field shows the same
            // format the rest of the app uses.
            String dateText = DateFormatUtils.parseDate(getActivity(), mDate).toString(DateFormatUtils.getDatePattern(getActivity()));
            // The index must still be valid in the current arrays; refreshDisplay replaces them
            // whenever it runs.
            textViewValue[dialogPosition].setText(dateText);
        }
    }

    /**
     * The _id of the TB_CARD_LIST row being edited, taken from the "INTENT_CARD_ID" extra and
     * defaulting to 0 when the extra is missing.
     */
    int cardId;
    /**
     * Loaded from two resource arrays; the same index pairs a type code with its display name,
     * which indexOfItemCode relies on.
     */
    public String[] itemCodes, itemNames;
    private FirebaseAnalytics mFirebaseAnalytics;
    LayoutInflater inflater;
    ClipboardManager clipboard;
    SharedPreferences sharedPref;
    LinearLayout mainLayout;
    /**
     * cardLayout receives the rows built by refreshDisplay; linearTitle, textNameTitle and
     * textValueTitle come from the layout and copy the title on click.
     */
    LinearLayout cardLayout, linearTitle;
    TextView textNameTitle;
    EditText textValueTitle;
    Button buttonAddItem;
    /**
     * One entry per displayed row for each view array below, all indexed by row position and
     * replaced on each refreshDisplay.
     */
    LinearLayout[] linearRows;
    LinearLayout[] linearColumnsTitle, linearColumnsContent;

    /**
     * This is static so the static DatePickerFragment can reach the fields. It always holds the
     * arrays from the most recent refreshDisplay.
     */
    static EditText[] textViewValue;
    TextView[] textViewName;
    ImageView[] imageViewUp, imageViewDown, imageViewDelete, imageViewVisibility, imageViewGenerator;
    /**
     * Per-row flag for the mask toggle; false means the value is currently masked.
     */
    boolean[] passwordVisible;

    /**
     * Holds the index of the last row built, not the number of rows: three rows leave it at 2. The
     * down, delete and add handlers and saveCard all treat it as that last index.
     */
    int itemCount;

    /**
     * Parallel arrays filled from the TB_CARD_ITEMS columns of the same name; index i in each
     * describes the same row as the views at index i.
     */
    Integer[] itemIds, itemCardIds, itemSorts;
    String[] itemTitles, itemTypes, itemValues;

    /**
     * Static so the static setActionBarTitle can reach the custom title view that onCreate
     * inflates.
     */
    static View actionBarView;

    /**
     * Registered as a field initializer so registration happens while the activity is being
     * constructed, which the Activity Result API requires before the activity reaches STARTED.
     */
    ActivityResultLauncher passwordLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "registerForActivityResult - result : " + result);
                    // Only an OK result is used; a cancelled generator leaves the field untouched.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // result_no is parsed as a row index into textViewValue and result_pwd
                        // becomes that row's text.
                        String no = data.getStringExtra("result_no");
                        String password = data.getStringExtra("result_pwd");
                        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onActivityResult() - result_no : " + no);
                        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onActivityResult() - result_pwd : (hidden)");

                        // 텍스트뷰 값 적용
                        if ((no.length() > 0) && (password.length() > 4)) {
                            int i = Integer.parseInt(no);
                            textViewValue[i].setText(password);
                        }
                    }
                }
            });

    /**
     * Shows the given text as the action bar title, or the default edit-card title when it is
     * empty. Any exception, such as a null title, is caught and only printed.
     */
    public static void setActionBarTitle(String title) {
        try {
            if (title.length() > 0) {
                FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
                titleTextView.setText(title);
            } else {
                FontFitTextView titleTextView = actionBarView.findViewById(R.id.acionbar_title);
                titleTextView.setText(R.string.title_edit_card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive linear search of itemCodes; the first match wins, and an unknown code
     * returns 0, so its row shows the name at index 0 of itemNames.
     */
    public int indexOfItemCode(String itemCode) {
        int idx = 0;

        for (int i = 0; i < itemCodes.length; i++) {
            if (itemCode.compareToIgnoreCase(itemCodes[i]) == 0) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    /**
     * Clears cardLayout, reloads the card title, then queries the active items and rebuilds every
     * per-row array and view from scratch. onCreate calls it first, and each handler that changes
     * the database calls it again so positions, tags and sorts match the stored order.
     */
    public void refreshDisplay() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "refreshDisplay() - mDbId : " + cardId);
        cardLayout.removeAllViews();

        try {
            // cardId is an int, so the selection is built by direct concatenation.
            String selection = "_id = " + cardId;
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "BackgroundJob whereClase : " + selection);

            // Columns are read back by position, so this order must match the getInt and getString
            // calls below.
            String[] mProjection =
                    {
                            "_id",
                            "CT_CODE",
                            "CL_TITLE",
                            "CL_REGDATE",
                            "CL_UPDATE",
                            "CL_VIEWDATE",
                            "CL_USE"
                    };

            Cursor mCursor =
                    DbManager.getInstance(this).fetchRowsFromParams(this.getClass().getSimpleName(), "TB_CARD_LIST", mProjection, selection, null, null, null, null);
            int mCursorCount = mCursor.getCount();
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "BackgroundJob mCursor.getCount() :" + mCursor.getCount());
            // Only CL_TITLE, the third column, reaches the screen; a missing card leaves the title
            // field as it was.
            mCursor.moveToFirst();

            if (mCursorCount > 0) {
                int no = 0;
                int dbId = mCursor.getInt(no++);
                String dbCategoryCodeName = mCursor.getString(no++);
                String dbCardName = mCursor.getString(no++);
                String dbRegDate = mCursor.getString(no++);
                String dbUpdate = mCursor.getString(no++);
                String bdViewDate = mCursor.getString(no++);
                String bdUse = mCursor.getString(no++);

                // Setting the text fires the TextWatcher added in onCreate, which updates the
                // action bar title to match.
                textValueTitle.setText(dbCardName);
            }
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Appended to the query as it stands; being empty it adds no condition.
            String whereClase = "";
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "whereClase : " + whereClase);

            // Only items of this card with CI_USE = 'Y' are listed, sorted by CI_SORT and then
            // _id, so rows with equal sort values keep a stable order. The select order matches
            // the positional reads in the loop.
            String sql =
                    " select  a._id, a.CL_ID, a.CI_TYPE, a.CI_NAME, a.CI_VALUE, a.CI_SORT, a.CI_REGDATE, a.CI_UPDATE, a.CI_USE " +
                            " from TB_CARD_ITEMS a " +
                            " where a.CL_ID = " + cardId + " " +
                            " and a.CI_USE = 'Y' " +
                            whereClase +
                            " order by CI_SORT asc , _id asc " +
                            " ";
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "BackgroundJob sql :" + sql);

            Cursor mCursor = DbManager.getInstance(this).fetchRawQuery(this.getClass().getSimpleName(), sql, null);
            int mCursorCount = mCursor.getCount();
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "mCursor.getCount() :" + mCursor.getCount());
            mCursor.moveToFirst();

            // All arrays are sized to the full cursor count before any row is built.
            itemIds = new Integer[mCursorCount];
            itemCardIds = new Integer[mCursorCount];
            itemTypes = new String[mCursorCount];
            itemTitles = new String[mCursorCount];
            itemValues = new String[mCursorCount];
            itemSorts = new Integer[mCursorCount];

            linearRows = new LinearLayout[mCursorCount];
            linearColumnsTitle = new LinearLayout[mCursorCount];
            textViewName = new TextView[mCursorCount];
            imageViewUp = new ImageView[mCursorCount];
            imageViewDown = new ImageView[mCursorCount];
            imageViewDelete = new ImageView[mCursorCount];
            linearColumnsContent = new LinearLayout[mCursorCount];
            textViewValue = new EditText[mCursorCount];
            imageViewVisibility = new ImageView[mCursorCount];
            imageViewGenerator = new ImageView[mCursorCount];

            passwordVisible = new boolean[mCursorCount];

            // Converts dp sizes to pixels with the screen density; at density 2.0, 45 dp becomes
            // 90 px, 10 dp 20 px and 5 dp 10 px, while pixels0 is always 0.
            final float scale = getResources().getDisplayMetrics().density;
            int pixels45 = Math.round(45 * scale);
            int pixels10 = Math.round(10 * scale);
            int pixels5 = Math.round(5 * scale);
            int pixels0 = Math.round(0 * scale);

            // the index only advances for rows that were built successfully
            int i = 0;
            // moveToFirst above positions the cursor, so this walks every returned row once.
            while (!mCursor.isAfterLast()) {
                try {
                    int no = 0;
                    // Reads the columns by position in the select order: _id, CL_ID, CI_TYPE,
                    // CI_NAME, CI_VALUE, CI_SORT.
                    itemIds[i] = mCursor.getInt(no++);
                    itemCardIds[i] = mCursor.getInt(no++);
                    itemTypes[i] = mCursor.getString(no++);
                    itemTitles[i] = mCursor.getString(no++);
                    itemValues[i] = mCursor.getString(no++);
                    itemSorts[i] = mCursor.getInt(no++);

                    // 값 복호화하기
                    if (itemValues[i].length() > 0) {
                        // Only non-empty values are decrypted, so an empty stored value stays an
                        // empty string. saveCard mirrors this by encrypting only non-empty text.
                        itemValues[i] = CryptoUtil.decrypt(itemValues[i]);
                    }

                    // The decrypted value is kept out of this log line; only id, type and name are
                    // written.
                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "Card Items - dbItemId, dbItemType, dbItemName :" + itemIds[i] + ", " + itemTypes[i] + ", " + itemTitles[i]);

                    // Fresh views are created for each row on every refresh, since cardLayout was
                    // emptied at the start.
                    linearRows[i] = new LinearLayout(this);
                    linearColumnsTitle[i] = new LinearLayout(this);
                    textViewName[i] = new TextView(this);
                    imageViewUp[i] = new ImageView(this);
                    imageViewDown[i] = new ImageView(this);
                    imageViewDelete[i] = new ImageView(this);
                    linearColumnsContent[i] = new LinearLayout(this);
                    textViewValue[i] = new EditText(this);
                    imageViewVisibility[i] = new ImageView(this);
                    imageViewGenerator[i] = new ImageView(this);

                    // Every view of a row gets the row index as its id, so ids repeat across view
                    // kinds; the listeners find their row through the tag, not the id.
                    linearRows[i].setId(i);
                    linearColumnsTitle[i].setId(i);
                    textViewName[i].setId(i);
                    imageViewUp[i].setId(i);
                    imageViewDown[i].setId(i);
                    imageViewDelete[i].setId(i);
                    linearColumnsContent[i].setId(i);
                    textViewValue[i].setId(i);
                    imageViewVisibility[i].setId(i);
                    imageViewGenerator[i].setId(i);

                    // Starts false to match the masked state given to masking types below.
                    passwordVisible[i] = false;

                    // Updated on every successful row, so after the loop it holds the index of the
                    // last row built.
                    itemCount = i;
                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "itemCount - " + itemCount);

                    // This container gets no children; added to cardLayout ahead of the title and
                    // content strips, its 10 dp top margin spaces consecutive items apart.
                    linearRows[i].setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    rowParam.topMargin = pixels10;
                    linearRows[i].setLayoutParams(rowParam);

                    linearColumnsTitle[i].setOrientation(LinearLayout.HORIZONTAL);
                    // The title strip has a fixed 45 dp height, holding the type name and the up,
                    // down and delete icons.
                    LinearLayout.LayoutParams columnTitleParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels45);

                    columnTitleParam.topMargin = pixels0;
                    linearColumnsTitle[i].setLayoutParams(columnTitleParam);
                    linearColumnsTitle[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));

                    // Weight 1.0 lets the name take the width left over after the icons on its
                    // right.
                    LinearLayout.LayoutParams columnNameParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    columnNameParam.gravity = Gravity.CENTER_VERTICAL;
                    textViewName[i].setLayoutParams(columnNameParam);
                    textViewName[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_title, null));
                    textViewName[i].setTextAppearance(this, R.style.Dynamic_TextView_Name);

                    // The label comes from the type code through itemNames, not from the stored
                    // CI_NAME.
                    textViewName[i].setText(itemNames[indexOfItemCode(itemTypes[i])]);
                    textViewName[i].setPadding(pixels10, pixels5, 0, pixels5);

                    linearColumnsTitle[i].addView(textViewName[i]);

                    LinearLayout.LayoutParams imageViewUpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewUpParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imageViewUpParam.rightMargin = pixels5;
                    imageViewUp[i].setLayoutParams(imageViewUpParam);
                    imageViewUp[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_upward_grey_24dp, null));
                    imageViewUp[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorImportance));
                    // The tag carries the row index as text; each listener parses it back, and a
                    // refresh assigns new tags in the new order.
                    imageViewUp[i].setTag("" + i);

                    imageViewUp[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String variant_name = view.getTag().toString();
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewUp onClick() - itemCount : " + itemCount);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewUp onClick() - variant_name : " + variant_name);
                            int no = Integer.parseInt(variant_name);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewUp onClick() - no : " + no);

                            // Row 0 is already first, so moving up is refused with a snackbar.
                            if (no == 0) {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.toast_unable), Snackbar.LENGTH_SHORT).show();
                            } else {
                                try {
                                    long sysTime = System.currentTimeMillis() / 1000;
                                    // Gives this row the sort of the row above minus one. For
                                    // example, if the row above has sort 200, this row gets 199
                                    // and appears above it after the refresh. Only the clicked row
                                    // is updated, with CI_UPDATE set to epoch seconds.
                                    int sortNumber = (itemSorts[(no - 1)]) - 1;

                                    // 카드 정보 업데이트
                                    String sql =
                                            " update TB_CARD_ITEMS" +
                                                    " set " +
                                                    "CI_SORT = '" + sortNumber + "' " +
                                                    ",CI_UPDATE = " + sysTime + " " +
                                                    " where _id = " + itemIds[no] + ";";
                                    DbManager.getInstance(EditCardActivity.this).runSql(EditCardActivity.class.getSimpleName(), sql);
                                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "setOnClickListener() - TB_CARD_ITEMS updated - no, sortNumber : " + no + ", " + sortNumber);

                                    // Re-queries so the new order, indices and tags take effect.
                                    refreshDisplay();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    linearColumnsTitle[i].addView(imageViewUp[i]);
                    imageViewUp[i].setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams imageViewDownParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewDownParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imageViewDownParam.rightMargin = pixels5;
                    imageViewDown[i].setLayoutParams(imageViewDownParam);
                    imageViewDown[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_arrow_downward_grey_24dp, null));
                    imageViewDown[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorImportance));
                    imageViewDown[i].setTag("" + i);

                    imageViewDown[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String variant_name = view.getTag().toString();
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDown onClick() - itemCount : " + itemCount);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDown onClick() - variant_name : " + variant_name);
                            int no = Integer.parseInt(variant_name);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDown onClick() - no : " + no);

                            // The row at itemCount is the last one, so moving down is refused.
                            if (itemCount == no) {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.toast_unable), Snackbar.LENGTH_SHORT).show();
                            } else {
                                try {
                                    long sysTime = System.currentTimeMillis() / 1000;
                                    // Gives this row the sort of the row below plus one; with 300
                                    // below, this row gets 301 and moves after it on refresh.
                                    int sortNumber = (itemSorts[(no + 1)]) + 1;

                                    // 카드 정보 업데이트
                                    String sql =
                                            " update TB_CARD_ITEMS" +
                                                    " set " +
                                                    "CI_SORT = '" + sortNumber + "' " +
                                                    ",CI_UPDATE = " + sysTime + " " +
                                                    " where _id = " + itemIds[no] + ";";
                                    DbManager.getInstance(EditCardActivity.this).runSql(EditCardActivity.class.getSimpleName(), sql);
                                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "setOnClickListener() - TB_CARD_ITEMS updated - no, sortNumber : " + no + ", " + sortNumber);

                                    refreshDisplay();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    linearColumnsTitle[i].addView(imageViewDown[i]);
                    imageViewDown[i].setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams imageViewDeleteParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewDeleteParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imageViewDeleteParam.rightMargin = pixels0;
                    imageViewDelete[i].setLayoutParams(imageViewDeleteParam);
                    imageViewDelete[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_delete_grey_24dp, null));
                    imageViewDelete[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorImportance));
                    imageViewDelete[i].setTag("" + i);

                    imageViewDelete[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String variant_name = view.getTag().toString();
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDelete onClick() - itemCount : " + itemCount);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDelete onClick() - variant_name : " + variant_name);
                            int no = Integer.parseInt(variant_name);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewDelete onClick() - no : " + no);
                            // Captured as the row's database _id before the dialog opens, so the
                            // confirmation deletes by id rather than by a row index.
                            final int deleteNo = itemIds[no];

                            // When itemCount is 0 only row 0 was built, so deleting that last
                            // remaining item is refused.
                            if (itemCount == 0) {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.toast_unable), Snackbar.LENGTH_SHORT).show();
                            } else {
                                // delete 확인 dialog
                                new AlertDialog.Builder(EditCardActivity.this)
                                        .setTitle(getString(R.string.dialog_delete_title))
                                        .setMessage(getString(R.string.dialog_delete_detail))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // 카드 항목 삭제
                                                try {
                                                    // This removes the row outright rather than changing
                                                    // CI_USE, which the list query filters on.
                                                    String sql =
                                                            "delete from TB_CARD_ITEMS where _id = " + deleteNo + ";";
                                                    DbManager.getInstance(EditCardActivity.this).runRawQuery(EditCardActivity.class.getSimpleName(), sql);
                                                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "AlertDialog.Builder() - deleteNo : " + deleteNo);

                                                    // Rebuilds the list so the deleted row and its views
                                                    // disappear and the remaining rows are reindexed.
                                                    refreshDisplay();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                    linearColumnsTitle[i].addView(imageViewDelete[i]);
                    imageViewDelete[i].setVisibility(View.VISIBLE);

                    // The content strip holds the value field and, depending on type, the
                    // generator and visibility icons.
                    linearColumnsContent[i].setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams columnValueParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    columnValueParam.topMargin = pixels0;
                    linearColumnsContent[i].setLayoutParams(columnValueParam);
                    linearColumnsContent[i].setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.textview_bg_content, null));

                    LinearLayout.LayoutParams columnValueContentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    columnValueContentParam.gravity = Gravity.CENTER_VERTICAL;
                    textViewValue[i].setLayoutParams(columnValueContentParam);
                    // Same index-as-text tag scheme as the title icons.
                    textViewValue[i].setTag("" + i);
                    textViewValue[i].setTextAppearance(this, R.style.Dynamic_TextView_Value);
                    textViewValue[i].setText(itemValues[i]);
                    textViewValue[i].setPadding(pixels10, pixels5, 0, pixels5);
                    // Transparent so the content strip's background drawable shows through the
                    // field.
                    textViewValue[i].setBackgroundColor(getResources().getColor( android.R.color.transparent));

                    // setEditText 방식
                    if (itemTypes[i].equals("1004")) {
                        textViewValue[i].setSingleLine(false);
                        textViewValue[i].setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    } else {
                        textViewValue[i].setSingleLine(true);
                    }

                    // A tap copies the field's current text, including unsaved edits, to the
                    // clipboard.
                    textViewValue[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int no = Integer.parseInt(view.getTag().toString());
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onClick() - no : " + no);

                            String item_value = textViewValue[no].getText().toString();
                            copyToClipboard(item_value);
                        }
                    });

                    linearColumnsContent[i].addView(textViewValue[i]);

                    LinearLayout.LayoutParams imageViewGeneratorParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewGeneratorParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imageViewGeneratorParam.rightMargin = pixels10;
                    imageViewGenerator[i].setLayoutParams(imageViewGeneratorParam);
                    if (itemTypes[i].equals("1002")) {
                        imageViewGenerator[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock_grey_24dp, null));
                    }
                    imageViewGenerator[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                    imageViewGenerator[i].setTag("" + i);

                    imageViewGenerator[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String variant_name = view.getTag().toString();
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewGenerator onClick() - itemCount : " + itemCount);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewGenerator onClick() - variant_name : " + variant_name);
                            int no = Integer.parseInt(variant_name);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "imageViewGenerator onClick() - no : " + no);

                            // Sends the row index as the "arrayNo" extra; the reply is handled by
                            // passwordLauncher.
                            Intent intent = new Intent(EditCardActivity.this, PasswordGeneratorDialogActivity.class);
                            intent.putExtra("arrayNo", "" + no);
                            passwordLauncher.launch(intent);
                        }
                    });

                    linearColumnsContent[i].addView(imageViewGenerator[i]);
                    if (itemTypes[i].equals("1002")) {
                        imageViewGenerator[i].setVisibility(View.VISIBLE);
                    } else {
                        imageViewGenerator[i].setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams imageViewVisibilityParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageViewVisibilityParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    imageViewVisibility[i].setLayoutParams(imageViewVisibilityParam);
                    if ((itemTypes[i].equals("1002")) || (itemTypes[i].equals("1007")) || (itemTypes[i].equals("1008"))) {
                        imageViewVisibility[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_grey_off_24dp, null));
                        imageViewVisibility[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                        textViewValue[i].setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else if ((itemTypes[i].equals("1003"))) {
                        imageViewVisibility[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_language_color_24dp, null));
                        imageViewVisibility[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                    } else if ((itemTypes[i].equals("1009")) || (itemTypes[i].equals("1010")) || (itemTypes[i].equals("1011")) || (itemTypes[i].equals("1018"))) {
                        imageViewVisibility[i].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_date_range_grey_on_24dp, null));
                        imageViewVisibility[i].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                    }
                    imageViewVisibility[i].setTag("" + i);


                    imageViewVisibility[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String variant_name = view.getTag().toString();
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onClick() - itemCount : " + itemCount);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onClick() - variant_name : " + variant_name);
                            int no = Integer.parseInt(variant_name);
                            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onClick() - no : " + no);

                            // For masking types, the flag picks the new state: visible goes back
                            // to masked, masked switches to HideReturnsTransformationMethod, which
                            // shows the text in clear and only hides line breaks.
                            if ((itemTypes[no].equals("1002")) || (itemTypes[no].equals("1007")) || (itemTypes[no].equals("1008"))) {
                                if (passwordVisible[no]) {
                                    imageViewVisibility[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_grey_off_24dp, null));
                                    imageViewVisibility[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewNormal));
                                    textViewValue[no].setTransformationMethod(PasswordTransformationMethod.getInstance());
                                } else {
                                    imageViewVisibility[no].setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_grey_on_24dp, null));
                                    imageViewVisibility[no].setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorViewCheck));
                                    textViewValue[no].setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                }
                            } else if ((itemTypes[no].equals("1003"))) {
                                String item_value = textViewValue[no].getText().toString();
                                if (item_value.length() > "http://".length()) {
                                    try {
                                        if (!(item_value.startsWith("http://") || item_value.startsWith("https://"))) {
                                            item_value = "http://" + item_value;
                                        }
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item_value));
                                        startActivity(browserIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ((itemTypes[no].equals("1009")) || (itemTypes[no].equals("1010")) || (itemTypes[no].equals("1011")) || (itemTypes[no].equals("1018"))) {
                                // Opens the date dialog bound to this row's index.
                                showDatePicker(textViewValue[no], no);
                            }

                            // The flag flips on every click whatever the type, but only the
                            // masking branch reads it.
                            passwordVisible[no] = !passwordVisible[no];
                        }
                    });
                    linearColumnsContent[i].addView(imageViewVisibility[i]);
                    // The icon stays visible only for the three type groups handled above.
                    if ((itemTypes[i].equals("1002")) || (itemTypes[i].equals("1007")) || (itemTypes[i].equals("1008"))) {
                        imageViewVisibility[i].setVisibility(View.VISIBLE);
                    } else if ((itemTypes[i].equals("1003"))) {
                        imageViewVisibility[i].setVisibility(View.VISIBLE);
                    } else if ((itemTypes[i].equals("1009")) || (itemTypes[i].equals("1010")) || (itemTypes[i].equals("1011")) || (itemTypes[i].equals("1018"))) {
                        imageViewVisibility[i].setVisibility(View.VISIBLE);
                    } else {
                        imageViewVisibility[i].setVisibility(View.GONE);
                    }

                    // add all views to the layout
                    cardLayout.addView(linearRows[i]);
                    cardLayout.addView(linearColumnsTitle[i]);
                    cardLayout.addView(linearColumnsContent[i]);

                    // Reached only when every step above succeeded.
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sits outside the inner try, so the cursor advances even when a row fails and the
                // loop still ends.
                mCursor.moveToNext();
            }
            // The cursor is closed only on the normal path; an exception before this line skips
            // it.
            mCursor.close();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 카드 항목들 저장하기
     */
    public void saveCard() {
        // This writes the title, a log row and every item value, then closes the activity. It
        // assumes refreshDisplay has built rows 0 to itemCount.
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - itemCount : " + itemCount);

        // Hides the keyboard before saving; any failure is ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textValueTitle.getWindowToken(), 0);
        } catch (Exception e) {
        }

        // 입력된 값 가져오기
        String textValueTmp = textValueTitle.getText().toString().trim();
        // The trimmed title is what gets stored, so leading and trailing spaces are dropped.
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - cardTitle : " + textValueTmp);
        long sysTime = System.currentTimeMillis() / 1000;

        // 업데이트
        try {
            // The default cardId of 0 also passes this check.
            if (cardId >= 0) {
                // 카드 업데이트
                String sql =
                        " update TB_CARD_LIST" +
                                " set CL_TITLE = '" + textValueTmp.replace("'", "''") + "' " +
                                " , CL_UPDATE = " + sysTime + " " +
                                " where _id = " + cardId + ";";

                DbManager.getInstance(EditCardActivity.this).runSql(this.getClass().getSimpleName(), sql);
                Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - TB_CARD_LIST updated - mDbId : " + cardId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (cardId >= 0) {
            // Adds a TB_CARD_LOGS row for this card with cg_kind '2' and the same timestamp as the
            // updates.
            String sql =
                    " insert into TB_CARD_LOGS (  cl_id,  cg_kind,  cg_regdate  ) values (" +
                            cardId +
                            ",'2', " +
                            sysTime +
                            ") ;";
            DbManager.getInstance(EditCardActivity.this).runSql(this.getClass().getSimpleName(), sql);
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "TB_CARD_LOGS insert - mDbId : " + cardId);
        }

        try {
            // Runs up to and including itemCount because it is the last row index; with three rows
            // it visits 0, 1 and 2.
            for (int i = 0; i <= itemCount; i++) {
                Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - textViewValue[" + i + "] length : " + textViewValue[i].getText().toString().trim().length());

                // 카드 항목 업데이트
                int item_id = itemIds[i];
                textValueTmp = textViewValue[i].getText().toString().trim();
                // 문자열 값 암호화
                if (textValueTmp.length() > 0) {
                    textValueTmp = CryptoUtil.encrypt(textValueTmp);
                }

                // Only rows with a positive _id are updated; each gets the same CI_UPDATE
                // timestamp as the card.
                if (item_id > 0) {
                    String sql =
                            " update TB_CARD_ITEMS" +
                                    " set " +
                                    "CI_VALUE = '" + textValueTmp + "' " +
                                    ",CI_UPDATE = " + sysTime + " " +
                                    " where _id = " + item_id + ";";
                    DbManager.getInstance(EditCardActivity.this).runSql(this.getClass().getSimpleName(), sql);
                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - TB_CARD_ITEMS updated - item_id, item_value : " + item_id + ", " + textValueTmp);
                }
            }
            // The toast and finish run only if the whole loop completed; an exception prints and
            // leaves the screen open here.
            Toast.makeText(EditCardActivity.this, getString(R.string.toast_save_complete), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the primary clip with the given text under the label "text".
     */
    public void copyToClipboard(String text) {
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clipData);
    }

    /**
     * Passes the row index through the "position" argument, which DatePickerFragment reads in
     * onCreate to pick the field it writes.
     */
    public void showDatePicker(View view, int index) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Bundle arg = new Bundle();
        arg.putInt("position", index);
        newFragment.setArguments(arg);
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }


    /**
     * 내 정보 추가 : item 추가하기
     */
    void showAddItemDialog() {
        // The names and codes arrays are read from separate resources and paired by index, so both
        // must list the same items in the same order.
        final List<String> names = Arrays.asList(getResources().getStringArray(R.array.array_item_name));
        final List<String> codes = Arrays.asList(getResources().getStringArray(R.array.array_item_code));
        // The dialog shows the display names; the chosen index is then looked up in both lists.
        final CharSequence[] items = names.toArray(new String[names.size()]);
        final List<Integer> selected = new ArrayList<>();
        // Preselects index 0 to match the checked item passed to setSingleChoiceItems, so pressing
        // OK without tapping adds the first type.
        selected.add(0);  // default

        // Create an alert builder
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyAlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        builder.setTitle(getString(R.string.text_select_item));
        // 1. set a list of items to choose from
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selected.clear();
                selected.add(which);
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The list always holds one index, so this branch runs on every OK press.
                if (!selected.isEmpty()) {
                    int index = selected.get(0);
                    String itemCode = codes.get(index);
                    String itemName = names.get(index);

                    // add item to database
                    int itemSort = (itemSorts.length > 0 ? itemSorts[itemCount] : 0) + 100;

                    // itemSort is the last row's sort plus 100, so the new item lands after all
                    // current rows. For example, a last sort of 300 gives 400, and a card with no
                    // rows gives 100. The value is inserted as an empty string, which
                    // refreshDisplay leaves undecrypted.
                    String sql = " insert into TB_CARD_ITEMS (  cl_id,  ci_type,  ci_name,  ci_value,  ci_sort  ) values (" + cardId + ",'" + itemCode + "','" + itemName + "','', " + itemSort + ") ;";
                    DbManager.getInstance(EditCardActivity.this).runSql(EditCardActivity.class.getSimpleName(), sql);
                    Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "saveCard() - TB_CARD_ITEMS inserted - mDbId, item_type, item_name : " + cardId + ", " + itemCode + ", " + itemName);

                    // Rebuilds the rows so the new empty item appears with its views and index.
                    refreshDisplay();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        builder.show();
    }


    @Override
    public void onClick(View v) {
        // Tapping anywhere in the title area copies the current title text; the add button opens
        // the item type chooser.
        switch (v.getId()) {
            case R.id.linearTitle:
            case R.id.textNameTitle:
            case R.id.textValueTitle:
                String item_value = textValueTitle.getText().toString();
                copyToClipboard(item_value);
                break;
            case R.id.btnAddItem:
                showAddItemDialog();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onCreate");

        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Sets FLAG_SECURE before the content view is attached, which keeps this window out of
        // screenshots and screen recordings; a failure is only printed.
        try {
            // 화면 캡쳐 방지
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.edit_card);

        // The built-in title is turned off in favour of the custom view inflated below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        inflater = LayoutInflater.from(this);
        // Stored in the static field so setActionBarTitle can update it later.
        actionBarView = inflater.inflate(R.layout.actionbar_custom_title_for_activity, null);

        FontFitTextView textView = actionBarView.findViewById(R.id.acionbar_title);
        textView.setText(R.string.title_edit_card);

        getSupportActionBar().setCustomView(actionBarView);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // A missing extra yields 0, which later passes the cardId >= 0 checks in saveCard.
        cardId = intent.getIntExtra("INTENT_CARD_ID", 0);
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "mDbId : " + cardId);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Loaded before refreshDisplay, which calls indexOfItemCode and reads itemNames while
        // building rows.
        itemCodes = getResources().getStringArray(R.array.array_item_code);
        itemNames = getResources().getStringArray(R.array.array_item_name);

        linearTitle = (LinearLayout) findViewById(R.id.linearTitle);
        textNameTitle = (TextView) findViewById(R.id.textNameTitle);
        textValueTitle = (EditText) findViewById(R.id.textValueTitle);

        linearTitle.setOnClickListener(this);
        textNameTitle.setOnClickListener(this);
        textValueTitle.setOnClickListener(this);

        cardLayout = (LinearLayout) findViewById(R.id.linear00001);
        buttonAddItem = (Button) findViewById(R.id.btnAddItem);
        buttonAddItem.setOnClickListener(this);

        // Mirrors every change of the title field into the action bar, including the text
        // refreshDisplay sets from the database.
        textValueTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setActionBarTitle(s.toString());
            }

        });

        mainLayout.setBackgroundColor(Color.WHITE);

        // Builds the first view of the card once all fields above are set.
        refreshDisplay();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onDestroy()");

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen, so edits not yet saved are dropped, unlike the home and
        // save menu paths.
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 옵션메뉴 생성
        getMenuInflater().inflate(R.menu.menu_card_edit, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onPrepareOptionsMenu()");

        // Only logs, then defers to the default behaviour.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        switch (item.getItemId()) {
            // Up saves before leaving; finish here runs after saveCard returns, so the screen
            // closes even when the item loop failed and saveCard skipped its own finish.
            case android.R.id.home:
                saveCard();
                finish();
                return true;
            case R.id.action_menu_save:
                // Disabling the item ignores further taps while the save runs.
                item.setEnabled(false);
                saveCard();
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onPause() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onPause()");

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onResume()");
        super.onResume();

        // Each resume logs a VIEW_ITEM analytics event naming this activity.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#" + EditCardActivity.class.getSimpleName());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, this.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

        // 포그라운드 전환 여부 감지하기
        MyApplication myPwdApplication = new MyApplication();
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "BITNALOG myPwdApplication.get(this).getAppStatus():" + myPwdApplication.get(this).getAppStatus());
        // On RETURNED_TO_FOREGROUND the app's launch intent is started with NEW_TASK and
        // CLEAR_TASK, which clears the existing task, and this screen finishes without saving.
        if (myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND) {
            Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "BITNALOG - 백그라운드에서 포그라운드로 돌아옴.");
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            startActivity(i);

            finish();
        }

    }

    @Override
    protected void onStart() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onStart()");

        super.onStart();


    }

    @Override
    protected void onStop() {
        Logger.logInfo(EditCardActivity.class.getSimpleName(), "SmartPassword", "onStop()");


        super.onStop();
    }
}
