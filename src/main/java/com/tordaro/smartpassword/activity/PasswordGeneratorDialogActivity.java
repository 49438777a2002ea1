/*
 * Runs a dialog-style screen that builds a password from the chosen character classes, length and
 * optional favorite word, rates it, and hands it back to the activity that started it. The length
 * lives in passwordLength and moves one step at a time through increaseLength and decreaseLength,
 * driven by both the arrow buttons and the seek bar. Either step discards any password made for
 * the old length. Pressing Generate reads the checkboxes, radio group and word, gets the password,
 * a crack-time text and a strength score from PasswordUtils, and colours the text and bar from
 * that score. OK returns the current password together with the arrayNo extra received at start,
 * while Cancel, Back and a failed return close with no result set.
 */
package com.tordaro.smartpassword.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;
import com.tordaro.smartpassword.MyApplication;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.Random;

import app.util.Logger;
import app.util.PasswordUtils;

/**
 * Implements OnClickListener itself so one onClick serves Generate, OK, Cancel and both arrows;
 * every view is looked up once in onCreate and kept in a field.
 */
public class PasswordGeneratorDialogActivity extends AppCompatActivity implements View.OnClickListener
{
    ClipboardManager clipboard;
    /**
     * Latest generated password; null at start and after every length change, and read by
     * finishWithResult when OK is pressed.
     */
    String password;

    /**
     * Score of the latest password; kept in a field because the bar update runs later from a
     * posted Runnable and reads it there rather than a copy.
     */
    int strength;
    SeekBar lengthSeekBar;
    ImageView decreaseButton;
    ImageView increaseButton;
    /**
     * Current length; set to 10 in onCreate, and the step methods keep it between 4 and 50.
     */
    int passwordLength;
    EditText favoriteInput;
    RadioGroup radioGroup;

    Random random = new Random();

    RoundedHorizontalProgressBar strengthBar;
    TextView progressText;
    FontFitTextView passwordText;
    TextView lengthText;
    FontFitTextView hackTimeText;
    /**
     * In onCreate, check01 to check04 are bound to digits, upper case, lower case and symbols, in
     * that order.
     */
    CheckBox digitCheck;
    CheckBox lowerCheck;
    CheckBox upperCheck;
    CheckBox symbolCheck;
    Button generateButton;
    Button okButton;
    Button cancelButton;
    SharedPreferences prefs;

    private FirebaseAnalytics analytics;

    /**
     * Value of the "arrayNo" extra from the starting intent, sent back unchanged as "result_no";
     * null if the caller did not put that extra.
     */
    String arrayNo;

    /**
     * Shortens the length by one and never goes below 4. The seek bar follows the new value, and
     * the password, as kept and as shown, and the rating are cleared because they no longer match
     * the length.
     */
    private void decreaseLength() {
        try
        {
            // At 4 the call does nothing, so the password on screen and its rating are kept.
            if (passwordLength > 4)
            {
                passwordLength--;

                // Setting the bar fires onProgressChanged again, but by then progress equals
                // passwordLength, so the listener takes no further step.
                lengthSeekBar.setProgress(passwordLength);
                lengthText.setText("" + String.valueOf(passwordLength));

                password = null;
                passwordText.setText("");
                progressText.setText("");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Lengthens by one up to 50, with the same follow-up as decreaseLength: seek bar and label
     * updated, old password and rating cleared.
     */
    private void increaseLength() {
        try
        {
            // At 50 nothing changes and the current password stays.
            if (passwordLength < 50)
            {
                passwordLength++;

                lengthSeekBar.setProgress(passwordLength);
                lengthText.setText("" + String.valueOf(passwordLength));

                password = null;
                passwordText.setText("");
                progressText.setText("");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the password under "result_pwd" and arrayNo under "result_no" with RESULT_OK, then
     * closes; the OK button is its caller here.
     */
    public void finishWithResult()
    {
        try
        {
            // Only passwords longer than 4 characters are returned. A shorter one leaves the
            // dialog open with no result set. If nothing has been generated since the length was
            // last set, password is null, the call throws, and the catch closes the dialog without
            // a result, which the caller receives as RESULT_CANCELED.
            if ( password.length() > 4 )
            {
                Intent returnIntent = new Intent();

                returnIntent.putExtra("result_no", arrayNo);
                returnIntent.putExtra("result_pwd", password);

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the arrow ImageViews and the three buttons all register this
        // activity as their listener.
        switch (v.getId())
        {
            case R.id.btnGenerate:

                boolean digitsFlag = digitCheck.isChecked();
                boolean upperCaseFlag = upperCheck.isChecked();
                boolean lowerCaseFlag = lowerCheck.isChecked();
                boolean specialFlag = symbolCheck.isChecked();

                // The kind count starts at 2 and adds one per checked class, so all four give 6;
                // it only feeds the word-fits check below. The pool size sums 10 digits, 26 upper,
                // 26 lower and 11 symbols, e.g. digits plus lower gives 36.
                int numOfKindsOfCharacters = 2;
                int possibleRandomCharactersNum = 0;

                if ( digitsFlag )
                {
                    possibleRandomCharactersNum += 10;
                    numOfKindsOfCharacters++;
                }
                if ( upperCaseFlag )
                {
                    possibleRandomCharactersNum += 26;
                    numOfKindsOfCharacters++;
                }
                if ( lowerCaseFlag )
                {
                    possibleRandomCharactersNum += 26;
                    numOfKindsOfCharacters++;
                }
                if ( specialFlag )
                {
                    possibleRandomCharactersNum += 11;
                    numOfKindsOfCharacters++;
                }

                String favoriteWord = (favoriteInput.getText().toString());
                // Position of the checked button within the group; it is passed straight to the
                // generator, and only positions above 0 turn on the word-length check.
                int radioPosition = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

                if ( !digitsFlag  && !upperCaseFlag  && !lowerCaseFlag  && !specialFlag  )
                {
                    // With no class checked nothing is generated; the message takes the place of
                    // the rating and the previous password text stays.
                    progressText.setText( getString(R.string.text_check_options) );
                    break;
                }
                else if ( radioPosition > 0 && ( (numOfKindsOfCharacters + favoriteWord.length()) > passwordLength ) )
                {
                    // Rejects a word that leaves no room: with length 10 and all four classes
                    // (count 6), a 5-letter word gives 11 > 10, so generation is skipped.
                    progressText.setText( getString(R.string.text_too_long_word) );
                    break;
                }

                password = PasswordUtils.getRecursiveRandomStringV2(digitsFlag, upperCaseFlag, lowerCaseFlag, specialFlag, passwordLength, favoriteWord, radioPosition);

                Logger.logInfo(TAG, "SmartPassword", "pwdcheck - onClick() - getGenPwd.length()  : " + password.length() );

                //// 시간 확인.
                double pwdComplex = Math.pow(possibleRandomCharactersNum, password.length());
                Logger.logInfo(TAG, "SmartPassword", "pwdcheck - pwdComplex  : " + pwdComplex);

                double pwdHackTime;
                String pwdHackTimeStr;
                // pwdComplex is the pool size raised to the whole generated length, favorite word
                // included: pool 36 and length 10 give 36^10 ≈ 3.66e15, which scaleHackTime and
                // getPasswordHackTimeStr turn into the crack-time text.
                pwdHackTime = PasswordUtils.scaleHackTime(pwdComplex);
                Logger.logInfo(TAG, "SmartPassword", "pwdcheck - pwdHackTime  : " + pwdHackTime);

                pwdHackTimeStr = PasswordUtils.getPasswordHackTimeStr(pwdHackTime, getApplicationContext());
                Logger.logInfo(TAG, "SmartPassword", "pwdcheck - pwdHackTimeStr  : " + pwdHackTimeStr);

                hackTimeText.setText( PasswordGeneratorDialogActivity.this.getString(R.string.text_hack_time) + " " + pwdHackTimeStr);

                strength = PasswordUtils.getPasswordStrength(password);
                Logger.logInfo(TAG, "SmartPassword", "pwdcheck - onClick() - getStrength  : " + strength);

                // Score bands are 25 points wide and each picks a label and a password colour;
                // rating text is red up to 50, yellow up to 75 and white above. Scores over 200
                // reuse the top label but take the ninth colour.
                String strengthText = "";
                if (strength <= 25) {
                    strengthText = getString(R.string.text_very_very_weak);
                    progressText.setTextColor( getResources().getColor( R.color.md_red_300 ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig1 ) );
                } else if (strength <= 50) {
                    strengthText = getString(R.string.text_very_weak);
                    progressText.setTextColor( getResources().getColor( R.color.md_red_300 ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig2 ) );
                } else if (strength <= 75) {
                    strengthText = getString(R.string.text_weak);
                    progressText.setTextColor( getResources().getColor( R.color.md_yellow_800 ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig3 ) );
                } else if (strength <= 100) {
                    strengthText = getString(R.string.text_good);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig4 ) );
                } else if (strength <= 125) {
                    strengthText = getString(R.string.text_very_good);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig5 ) );
                } else if (strength <= 150) {
                    strengthText = getString(R.string.text_strong);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig6 ) );
                } else if (strength <= 175) {
                    strengthText = getString(R.string.text_very_strong);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig7 ) );
                } else if (strength <= 200) {
                    strengthText = getString(R.string.text_very_very_strong);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig8 ) );
                } else {
                    strengthText = getString(R.string.text_very_very_strong);
                    progressText.setTextColor( getResources().getColor( R.color.md_white ) );
                    passwordText.setTextColor( getResources().getColor( R.color.colorProgressBig9 ) );
                }

                // Adds the raw score on a second line, e.g. 130 falls in the 126 to 150 band, so
                // the strong label is followed by "(130" and the points word.
                strengthText += "\n(" + strength + " " + getString(R.string.text_point) + ")";

                progressText.setText(strengthText+"");
                passwordText.setText( password );

                // The bar update is posted to the UI thread from a new thread, so it runs after
                // this handler returns and reads whatever strength holds at that moment.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    // 강도(0 ~ 250)를 백분율로 환산한다.
                                    int progress = (int)(strength/250.0*100);
                                    Logger.logInfo(TAG, "SmartPassword", "pwdcheck - onClick() - progress  : " + progress);
                                    // The cast truncates: a score of 130 gives 52, and 99 gives
                                    // 39.6, shown as 39.
                                    strengthBar.setProgress(progress);

                                    // Uses the same 25-point bands as the text colour, each giving
                                    // the bar a light and a full shade; a score above 250 matches
                                    // no branch and the bar keeps its previous colours.
                                    if ( strength <= 25)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig1_light), getResources().getColor(R.color.colorProgressBig1));
                                    }
                                    else if (strength <= 50)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig2_light), getResources().getColor(R.color.colorProgressBig2));
                                    }
                                    else if (strength <= 75)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig3_light), getResources().getColor(R.color.colorProgressBig3));
                                    }
                                    else if (strength <= 100)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig4_light), getResources().getColor(R.color.colorProgressBig4));
                                    }
                                    else if (strength <= 125)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig5_light), getResources().getColor(R.color.colorProgressBig5));
                                    }
                                    else if (strength <= 150)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig6_light), getResources().getColor(R.color.colorProgressBig6));
                                    }
                                    else if (strength <= 175)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig7_light), getResources().getColor(R.color.colorProgressBig7));
                                    }
                                    else if (strength <= 200)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig8_light), getResources().getColor(R.color.colorProgressBig8));
                                    }
                                    else if (strength <= 250)
                                    {
                                        strengthBar.setProgressColors(getResources().getColor(R.color.colorProgressBig9_light), getResources().getColor(R.color.colorProgressBig9));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                break;

            // Each arrow tap moves the length by exactly one step.
            case R.id.buttonRunTimeUp:
                increaseLength();
                break;

            case R.id.buttonRunTimeDown:
                decreaseLength();
                break;

            // Cancel closes without calling setResult, so the caller receives RESULT_CANCELED.
            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnOk:
                finishWithResult();
                break;
        }
    }

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = PasswordGeneratorDialogActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstance) {

        Logger.logInfo(TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstance);

        analytics = FirebaseAnalytics.getInstance(this);

        try {
            // 스크린샷과 화면 녹화를 차단한다.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.password_generator_dialog_activity);

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        arrayNo = getIntent().getStringExtra("arrayNo");

        Logger.logInfo(TAG, "SmartPassword", " onCreate() - arrayNo : " + arrayNo);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These lookups must follow setContentView, or findViewById finds no views.
        this.strengthBar = (RoundedHorizontalProgressBar) findViewById(R.id.progress_bar_metal);
        this.progressText = (TextView) findViewById(R.id.progressInsideText);
        this.passwordText = (FontFitTextView) findViewById(R.id.textViewGeneratedPassword);
        this.lengthText = (TextView) findViewById(R.id.textViewLength);
        this.digitCheck = (CheckBox) findViewById(R.id.check01);
        this.upperCheck = (CheckBox) findViewById(R.id.check02);
        this.lowerCheck = (CheckBox) findViewById(R.id.check03);
        this.symbolCheck = (CheckBox) findViewById(R.id.check04);

        generateButton = (Button) findViewById(R.id.btnGenerate);
        generateButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(this);

        this.hackTimeText = (FontFitTextView) findViewById(R.id.textCalHackTime);

        passwordLength = 10;

        lengthSeekBar = (SeekBar) findViewById(R.id.seekbarRunTime);
        // Each callback moves the length one step toward the bar's position: dragging from 10 to
        // 15 raises it to 11, and increaseLength sets the bar back to 11, which calls this
        // listener again with equal values and stops.
        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (progress > passwordLength) {
                    increaseLength();
                } else if (progress < passwordLength) {
                    decreaseLength();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        decreaseButton = (ImageView) findViewById(R.id.buttonRunTimeDown);
        increaseButton = (ImageView) findViewById(R.id.buttonRunTimeUp);
        decreaseButton.setOnClickListener(this);
        increaseButton.setOnClickListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        favoriteInput = (EditText) findViewById(R.id.editTextFavorite);

        // Typing into the word field while the first radio option is checked switches the check to
        // the button with id radioButtonHead, changing the radio position that Generate passes on.
        favoriteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 and count == 1 means one character was inserted without replacing
                // text; deleting or pasting several characters does not match.
                if ( before == 0 && count == 1 )
                {
                    int radioPosition = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

                    if ( radioPosition == 0 )
                    {
                        RadioButton radioButtonHead = (RadioButton) findViewById(R.id.radioButtonHead);
                        radioButtonHead.setChecked(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(TAG, "SmartPassword", " onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo(TAG, "SmartPassword", " onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Logger.logInfo(TAG, "SmartPassword", " onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo(TAG, "SmartPassword", " onResume");

        // Reports a VIEW_ITEM analytics event naming this screen on every resume.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#PasswordGeneratorDialogActivity");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PasswordGeneratorDialogActivity");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);


        MyApplication myPwdApplication = new MyApplication();
        Logger.logInfo(TAG, "SmartPassword", "JDOELOG myPwdApplication.get(this).getAppStatus():" + myPwdApplication.get(this).getAppStatus());
        // If the app status says the app came back from the background, the dialog does not stay:
        // the app's launch intent is started and this activity finishes.
        if (myPwdApplication.get(this).getAppStatus() == MyApplication.AppStatus.RETURNED_TO_FOREGROUND)
        {
            Logger.logInfo(TAG, "SmartPassword", "JDOELOG - 백그라운드에서 포그라운드로 돌아옴.");
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            // NEW_TASK with CLEAR_TASK clears the existing task, this dialog included, before the
            // launch activity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.logInfo(TAG, "SmartPassword", " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.logInfo(TAG, "SmartPassword", " onStop");
    }

    /**
     * Back closes like Cancel, with no result set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
