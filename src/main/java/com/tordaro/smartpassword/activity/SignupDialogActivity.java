/*
 * Screen where the user picks a master password by typing it twice. Each field is masked by
 * default and has its own show/hide toggle, tracked in visible1 and visible2. The sign-up button
 * calls validateAndSignup, which checks length and equality and then calls saveMasterKey.
 * saveMasterKey encrypts the password with CryptoUtil and stores it, with the save time, in the
 * default shared preferences. On success the activity shows a toast and finishes; on failure it
 * writes an error into messageText and stays open. The window is marked FLAG_SECURE so the screen
 * cannot be captured.
 */
package com.tordaro.smartpassword.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tordaro.smartpassword.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.util.CryptoUtil;
import app.util.Logger;

public class SignupDialogActivity extends AppCompatActivity implements View.OnClickListener {
    final static String LOG_TAG = "SignupDialogActivity";

    private FirebaseAnalytics analytics;

    /**
     * Both flags start false, matching the masked text and the "off" icons set in onCreate; each
     * toggle tap flips its own flag after updating the view.
     */
    boolean visible1 = false;
    boolean visible2 = false;

    SharedPreferences preferences;

    ImageView visibilityButton1;
    ImageView visibilityButton2;

    EditText password1Field;
    EditText password2Field;

    TextView messageText;
    TextView cancelText;

    Button signupButton;

    /**
     * Runs its checks in order, and the first one that fails sets the message, moves the caret to
     * the end of the field at fault and focuses it. For example, "abc" and "abcd" fail the first
     * check because 3 is less than 4, so field 1 gets focus. "abcd" and "abce" pass both length
     * checks but fail the equality check, so field 2 gets focus.
     */
    public void validateAndSignup() {
        String msg = "";
        String password1 = password1Field.getText().toString();
        String password2 = password2Field.getText().toString();

        if (password1.length() < 4) {
            msg = getString(R.string.text_error_password_short01);
            messageText.setText(msg);
            password1Field.setSelection(password1Field.getText().length());
            password1Field.requestFocus();
        } else if (password2.length() < 4) {
            msg = getString(R.string.text_error_password_short02);
            messageText.setText(msg);
            password2Field.setSelection(password2Field.getText().length());
            password2Field.requestFocus();
        } else if (!password2.equals(password1)) {
            msg = getString(R.string.text_error_password_dismatch);
            messageText.setText(msg);
            password2Field.setSelection(password2Field.getText().length());
            password2Field.requestFocus();
        } else {
            // Reached only when both entries have at least 4 characters and are equal. A false
            // return leaves the screen open with the encryption error message.
            if (saveMasterKey(password1)) {
                Toast.makeText(this, R.string.toast_complete_successfully, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                msg = getString(R.string.text_error_aes256);
                messageText.setText(msg);
            }

        }
    }

    /**
     * Repeats the 4-character minimum, so a direct caller passing a shorter key gets false and
     * nothing is written. The encrypted value and the current time are committed synchronously in
     * one edit. Any exception from encryption or storage is printed and turns into a false return.
     */
    public boolean saveMasterKey(String key) {
        boolean result = false;

        if (key.length() >= 4) {
            try {
                String masterKey = CryptoUtil.encrypt(key);
                // Epoch milliseconds; this is stored next to the key as the time the master key
                // was last set.
                long masterKeyUpdatedTime = System.currentTimeMillis();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("PREFERENCE_MASTER_KEY", masterKey);
                editor.putLong("PREFERENCE_MASTER_KEY_UPDATED_TIME", masterKeyUpdatedTime);
                editor.commit();

                result = true;

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnVisibility01:
                // If the text is currently shown, this switches to the "off" icon in the normal
                // color and masks the text. Otherwise it switches to the "on" icon in the check
                // color and reveals the text.
                if (visible1) {
                    visibilityButton1.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_visibility_off_new_24dp, null));
                    visibilityButton1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewNormal));
                    // Hide password
                    password1Field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    visibilityButton1.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_visibility_new_24dp, null));
                    visibilityButton1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewCheck));
                    // Show password
                    password1Field.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method re-renders the text, so the caret is put back
                // at the end before the flag is flipped.
                password1Field.setSelection(password1Field.getText().length());
                visible1 = !visible1;
                break;

            // Same toggle as above for the second field, driven by its own visible2 flag so the
            // two fields change independently.
            case R.id.btnVisibility02:
                if (visible2) {
                    visibilityButton2.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_visibility_off_new_24dp, null));
                    visibilityButton2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewNormal));
                    // Hide password
                    password2Field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    visibilityButton2.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.ic_visibility_new_24dp, null));
                    visibilityButton2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewCheck));
                    // Show password
                    password2Field.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                password2Field.setSelection(password2Field.getText().length());
                visible2 = !visible2;
                break;

            case R.id.btnSignup:
                validateAndSignup();
                break;

            // Cancel closes the screen without saving anything.
            case R.id.textCancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(LOG_TAG, "SmartPassword", "onCreate");

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);

        try {
            // FLAG_SECURE blocks screenshots and recording while a password is being typed.
            getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.signup_dialog_activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        visibilityButton1 = findViewById(R.id.btnVisibility01);
        // The initial "off" icon and normal color match visible1 being false, so the first tap
        // reveals the text.
        visibilityButton1.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_new_24dp, null));
        visibilityButton1.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewNormal));
        visibilityButton1.setOnClickListener(this);

        visibilityButton2 = findViewById(R.id.btnVisibility02);
        visibilityButton2.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_visibility_off_new_24dp, null));
        visibilityButton2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorViewNormal));
        visibilityButton2.setOnClickListener(this);

        password1Field = findViewById(R.id.editPwd01);
        password2Field = findViewById(R.id.editPwd02);

        // Combining the text class with the password variation makes the field start masked and
        // tells the keyboard to treat the input as a password.
        password1Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        password2Field.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        messageText = findViewById(R.id.textMessage);

        cancelText = findViewById(R.id.textCancel);
        cancelText.setOnClickListener(this);

        signupButton = findViewById(R.id.btnSignup);
        signupButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onResume");

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SmartPassword");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SmartPassword#SignupDialogActivity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SignupDialogActivity");
        // Runs on every resume, so each return to this screen logs one more view event.
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onStart");
    }

    @Override
    public void onStop() {
        super.onStop();

        Logger.logInfo(LOG_TAG, "SmartPassword", " onStop");
    }

    @Override
    public void onBackPressed() {
        // Back finishes without saving, the same as tapping cancel.
        finish();
    }
}
