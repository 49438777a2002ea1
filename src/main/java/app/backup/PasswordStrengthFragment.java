/*
 * Shows a live strength check for a typed password and hosts an adaptive banner ad below it.
 * onStart looks up the views and attaches a TextWatcher to the password field. Each text change
 * recomputes the character classes present, the length, a hack-time estimate via PasswordUtils and
 * a numeric strength whose 25-point bands pick the label and colors. The progress bar update is
 * posted to the UI thread from a short-lived thread and reads the shared strength field. The
 * buttons open the generator fragment, copy the field or clear it, and the lifecycle callbacks
 * pass pause, resume and destroy on to the AdView.
 */
package app.backup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar;
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.SmartAppsActivity;
import com.tordaro.smartpassword.util.FontFitEditText;
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.Random;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.Logger;
import app.util.MiscUtils;
import app.util.PasswordUtils;

/**
 * Acts as its own click listener for the three buttons, and onClick dispatches on the clicked
 * view's id.
 */
public class PasswordStrengthFragment extends Fragment implements View.OnClickListener  {

    /**
     * Passed with APP_NAME to every Logger call and used in the item name and content type of the
     * analytics event.
     */
    private static final String TAG = "PasswordDiagnosisFragment";
    private static final String APP_NAME = "SmartPassword";

    /**
     * All view references are looked up in onStart, so they are null before the first onStart and
     * must not be used earlier.
     */
    RoundedHorizontalProgressBar strengthBar;
    TextView strengthText;
    FontFitTextView hackTimeText;
    Button generatorButton;
    Button copyButton;
    Button resetButton;
    FontFitEditText passwordField;
    /**
     * Written by the watcher and read later by the runnable posted to the UI thread, so the bar
     * shows whatever strength is current when that runnable runs.
     */
    int strength;

    TextView lengthText;
    CheckBox digitsCheckBox;
    CheckBox upperCaseCheckBox;
    CheckBox lowerCaseCheckBox;
    CheckBox symbolsCheckBox;
    SeekBar lengthSeekBar;
    int defaultLength;

    /**
     * Copy of the field's text taken at the start of each watcher call; the length and the
     * strength score are computed from it.
     */
    String password;

    ClipboardManager clipboardManager;

    /**
     * Set in onStart and used by the watcher to load the hack-time strings.
     */
    Context appContext = null;

    Random random = new Random();

    /**
     * adView is replaced on every loadAd call and is null until the first posted load runs, hence
     * the null checks in the lifecycle methods.
     */
    private FrameLayout adContainer;
    private AdView adView;

    SharedPreferences preferences;
    private FirebaseAnalytics analytics;

    /**
     * Computes the width for an anchored adaptive banner in dp, because the ad API takes dp and
     * not pixels.
     */
    private AdSize getAdSize(){
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = metrics.density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = metrics.widthPixels;
        }

        // Pixels divided by density, truncated: for example 1080 px at density 2.625 gives 411.43,
        // cast to 411 dp.
        int adWidth = (int) (adWidthPixels / density);

        // The returned size is tied to the current orientation, so a size computed before a
        // rotation does not fit after it.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(),adWidth);

    }

    /**
     * Builds a fresh AdView on each call. The old view is destroyed first to release its
     * resources, and the container is emptied so only the new view is shown.
     */
    private void loadAd(){
        try{

            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // The ad size has to be set on the view before loadAd is called on it.
            AdSize adSize = getAdSize();
            // Set the adaptive ad size on the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (Exception e){

        }
    }


    /**
     * Requires clipboardManager, which is set in onStart. The clip label is fixed to "text", and
     * the toast shows the platform's own Copy string as confirmation.
     */
    public void copyToClipboard(String text) {
        ClipData clipData = ClipData.newPlainText("text", text);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(getActivity(), getText(android.R.string.copy), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnGenerator: {
                PasswordGenFragment fragment = new PasswordGenFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so pressing Back does not return
                // to this fragment.
                fragmentTransaction.replace(R.id.frame_container, fragment, "PasswordGenFragment");
                fragmentTransaction.commit();

                break;
            }

            case R.id.btnCopy: {
                // Copies the field's current text as it is, including when it is empty.
                copyToClipboard(passwordField.getText().toString());

                break;
            }

            case R.id.btnReset: {
                // Clearing the Editable fires the TextWatcher, which resets the checkboxes, the
                // length and the strength display for an empty string.
                passwordField.getText().clear();
                break;
            }

        }
    }


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // analytics is obtained here so that onResume can log to it, and setHasOptionsMenu makes
        // the system call this fragment's menu callbacks.
        Logger.logInfo(TAG,APP_NAME,"onCreate()");
        super.onCreate( savedInstanceState );
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Tell the fragment that we want to manage the contents of the Options menu.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Remove any previous items so that we don't have duplicates.
        menu.clear();
        // Item id 1008 is the one onOptionsItemSelected handles by sharing the app; the label is
        // the capitalized string resource.
        menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        Logger.logInfo(TAG,APP_NAME,"onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate( R.layout.fragment_password_diagnosis, container, false );
    }

    @Override
    public void onDestroy()
    {
        Logger.logInfo(TAG,APP_NAME,"onDestroy()");
        // adView stays null if the posted load never ran before the fragment was destroyed.
        try{
            if (adView != null) {
                adView.destroy();
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView()
    {
        Logger.logInfo(TAG,APP_NAME,"onDestroyView()");
        // Only logs; the view fields keep their references until the next onStart replaces them.
        super.onDestroyView();
    }


    @Override
    public void onDetach()
    {
        // Logs under the class's simple name rather than TAG.
        Log.d(getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Id 3 opens SmartAppsActivity and then goes on to the super call, whose result is
        // returned; 1008 returns true to mark the selection as consumed.
        switch (item.getItemId())
        {
            case 3:
                Intent apps = new Intent(getActivity(), SmartAppsActivity.class);
                startActivity(apps);
                break;
            case 1008:
                AppLauncher.shareApp(getActivity());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        Logger.logInfo(TAG,APP_NAME,"onPause()");
        try{
            // Pausing the banner stops its ad refreshes while the fragment is not in the
            // foreground.
            if (adView != null) {
                adView.pause();
            }
        }catch (Exception e){

        }
        super.onPause();
    }


    @Override
    public void onResume()
    {
        Logger.logInfo(TAG,APP_NAME,"onResume()");
        super.onResume();

        // The host is cast to MainActivity to update its drawer title and checked item. With any
        // other host the ClassCastException is printed and the rest of onResume still runs.
        try{
            ((MainActivity) getActivity()).selectDrawerTitle(9);
            ((MainActivity) getActivity()).setNavigationItemChecked(7);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Each resume logs a view_item event whose item name joins APP_NAME and TAG with '#'.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, APP_NAME);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, APP_NAME+"#"+TAG);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, TAG);
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
        try {
            // Resumes the banner paused in onPause; adView is still null if the first ad load has
            // not run yet.
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onSaveInstanceState( @SuppressWarnings("unused") Bundle outState )
    {   Log.d( getClass().getSimpleName(), "onSaveInstanceState()" );
        // No fields of this fragment are written to outState.
        super.onSaveInstanceState( outState );
    }


    @Override
    public void onStart()
    {
        Logger.logInfo(TAG,APP_NAME,"onStart()");
        super.onStart();

        // All setup lives here rather than in onCreateView, so it runs again on every start. It
        // relies on getView() being non-null, which holds once onCreateView has returned a view.
        appContext = getActivity().getApplicationContext();

        clipboardManager = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        strengthBar = (RoundedHorizontalProgressBar) getView().findViewById(R.id.progress_bar_metal);
        strengthText = (TextView) getView().findViewById(R.id.progressInsideText);

        passwordField = (FontFitEditText) getView().findViewById(R.id.textViewGeneratedPassword);
        lengthText = (TextView) getView().findViewById(R.id.textViewLength);
        digitsCheckBox = (CheckBox) getView().findViewById(R.id.check01);
        upperCaseCheckBox = (CheckBox) getView().findViewById(R.id.check02);
        lowerCaseCheckBox = (CheckBox) getView().findViewById(R.id.check03);
        symbolsCheckBox = (CheckBox) getView().findViewById(R.id.check04);
        lengthSeekBar = (SeekBar) getView().findViewById(R.id.seekbarRunTime);


        // onTextChanged rebuilds the whole display from the full current text rather than from the
        // changed range, so the result is the same however the text was edited.
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                password = passwordField.getText().toString();
                Logger.logInfo(TAG, APP_NAME, "pwdcheck - onTextChanged() - textViewGeneratedPassword.length()  : " + password.length());

                String input = s.toString();

                // The score is charUniverse raised to the length. Each class found adds its full
                // size: 10 digits, 26 upper, 26 lower, and 11 if any of "`!@#$%^&*()" appears. For
                // example, "abc1" gives 26 + 10 = 36 and 36^4 = 1,679,616.
                double charUniverse = 0;
                // Each check sets its checkbox to match the input, so the boxes act as indicators
                // here, not options the user picks.
                if (PasswordUtils.containsAnyChar("0123456789", input)) {
                    charUniverse += 10;
                    digitsCheckBox.setChecked(true);
                } else {
                    digitsCheckBox.setChecked(false);
                }
                if (PasswordUtils.containsAnyChar("ABCDEFGHIJKLMNOPQRSTUVWXYZ", input)) {
                    charUniverse += 26;
                    upperCaseCheckBox.setChecked(true);
                } else {
                    upperCaseCheckBox.setChecked(false);
                }
                if (PasswordUtils.containsAnyChar("abcdefghijklmnopqrstuvwxyz", input)) {
                    charUniverse += 26;
                    lowerCaseCheckBox.setChecked(true);
                } else {
                    lowerCaseCheckBox.setChecked(false);
                }
                if (PasswordUtils.containsAnyChar("`!@#$%^&*()", input)) {
                    charUniverse += 11;
                    symbolsCheckBox.setChecked(true);
                } else {
                    symbolsCheckBox.setChecked(false);
                }

                // 길이 SeekBar(입력한 길이의 수 만큼 반영)
                double pwdLength = password.length();
                // SeekBar clamps the progress to its own range, while lengthText shows the exact
                // length.
                lengthSeekBar.setProgress((int)pwdLength);
                lengthText.setText(""+(int)pwdLength);
                // For an empty password this is 0^0 = 1.0. For text made only of characters
                // outside the four classes, such as "~~", it is 0^2 = 0.0.
                double pwdComplex = Math.pow(charUniverse, pwdLength);
                Logger.logInfo(TAG, APP_NAME, "pwdcheck - pwdComplex  : " + pwdComplex);
                // PasswordUtils.scaleHackTime turns the raw count into a time value, which is then
                // formatted into a localized string using the application context.
                double pwdHackTime = PasswordUtils.scaleHackTime(pwdComplex);
                Logger.logInfo(TAG, APP_NAME, "pwdcheck - pwdHackTime  : " + pwdHackTime);
                String pwdHackTimeStr = PasswordUtils.getPasswordHackTimeStr(pwdHackTime,appContext);
                Logger.logInfo(TAG, APP_NAME, "pwdcheck - pwdHackTimeStr  : " + pwdHackTimeStr);
                hackTimeText.setText(""+appContext.getString(R.string.text_hack_time)+" "+pwdHackTimeStr);

                // getPasswordStrength scores the text on its own; its result does not depend on
                // charUniverse.
                strength = PasswordUtils.getPasswordStrength(password);
                Logger.logInfo(TAG,APP_NAME,"pwdcheck - onClick() - getStrength  : "+strength);
                String strength_text;
                // The bands are 25 points wide, and the label, label color and field color come
                // from the first upper bound the score does not exceed. For example, 130 falls in
                // the 126 to 150 band, which gives text_strong and colorProgressBig6. Scores above
                // 200 share the top label but get colorProgressBig9.
                if (strength <= 25) {
                    strength_text = getString(R.string.text_very_very_weak);
                    strengthText.setTextColor(getResources().getColor(R.color.md_red_300));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig1));
                } else if (strength <= 50) {
                    strength_text = getString(R.string.text_very_weak);
                    strengthText.setTextColor(getResources().getColor(R.color.md_red_300));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig2));
                } else if (strength <= 75) {
                    strength_text = getString(R.string.text_weak);
                    strengthText.setTextColor(getResources().getColor(R.color.md_yellow_800));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig3));
                } else if (strength <= 100) {
                    strength_text = getString(R.string.text_good);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig4));
                } else if (strength <= 125) {
                    strength_text = getString(R.string.text_very_good);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig5));
                } else if (strength <= 150) {
                    strength_text = getString(R.string.text_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig6));
                } else if (strength <= 175) {
                    strength_text = getString(R.string.text_very_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig7));
                } else if (strength <= 200) {
                    strength_text = getString(R.string.text_very_very_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig8));
                } else {
                    strength_text = getString(R.string.text_very_very_strong);
                    strengthText.setTextColor(getResources().getColor(R.color.md_white));
                    passwordField.setTextColor(getResources().getColor(R.color.colorProgressBig9));
                }
                // Adds a second line with the numeric score and the point label in parentheses,
                // for example a score of 130 followed by the label.
                strength_text += "\n" + "(" + strength + " " + getString(R.string.text_point) +')';

                strengthText.setText(""+strength_text);

                // getActivity() is called on the worker thread. If the fragment has been detached
                // it returns null, and the resulting exception is caught and printed.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            // this is needed because you can't modify the UI
                            // from background threads
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // Scales the score to a percentage of 250: a score of 130
                                    // gives (130 / 250) * 100 = 52. Scores above 250 give more
                                    // than 100.
                                    int progress = (int) (((double)strength / 250) * 100);
                                    Logger.logInfo(TAG, APP_NAME, "pwdcheck - onClick() - progress  : "+progress);
                                    strengthBar.setProgress(progress);
                                    // Uses the same bands as the text colors, each pairing a light
                                    // and a full shade. No branch matches a score above 250, so
                                    // the bar then keeps its previous colors.
                                    if (strength <= 25) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig1_light),getContext().getResources().getColor(R.color.colorProgressBig1));
                                    } else if (strength <= 50) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig2_light),getContext().getResources().getColor(R.color.colorProgressBig2));
                                    } else if (strength <= 75) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig3_light),getContext().getResources().getColor(R.color.colorProgressBig3));
                                    } else if (strength <= 100) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig4_light),getContext().getResources().getColor(R.color.colorProgressBig4));
                                    } else if (strength <= 125) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig5_light),getContext().getResources().getColor(R.color.colorProgressBig5));
                                    } else if (strength <= 150) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig6_light),getContext().getResources().getColor(R.color.colorProgressBig6));
                                    } else if (strength <= 175) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig7_light),getContext().getResources().getColor(R.color.colorProgressBig7));
                                    } else if (strength <= 200) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig8_light),getContext().getResources().getColor(R.color.colorProgressBig8));
                                    } else if (strength <= 250) {
                                        strengthBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig9_light),getContext().getResources().getColor(R.color.colorProgressBig9));
                                    }

                                }
                            });
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });// TextWatcher

        // hackTimeText is looked up after the watcher is registered. The watcher reads it only
        // when the field's text changes, so it must be assigned before any such change.
        lengthText = (TextView) getView().findViewById(R.id.textViewLength);
        hackTimeText = (FontFitTextView) getView().findViewById(R.id.textCalHackTime);

        generatorButton = (Button) getView().findViewById(R.id.btnGenerator);
        generatorButton.setOnClickListener(this);
        copyButton = (Button) getView().findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(this);
        resetButton = (Button) getView().findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);

        defaultLength = 10;

        // Initialization starts on every onStart with an empty completion callback, and the ad
        // load below does not wait for it to finish.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Devices whose hashes are listed in AppConfig.primaryHashes receive test ads. This
        // configuration is applied before the posted loadAd builds its request.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(AppConfig.primaryHashes).build();
        MobileAds.setRequestConfiguration(configuration);


        adContainer = (FrameLayout) getView().findViewById(R.id.ad_view_container);
        // Posting defers showing the container and loading the ad until queued layout has run, so
        // getAdSize can usually read a nonzero container width.
        adContainer.post(new Runnable() {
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
    public void onStop()
    {
        Logger.logInfo(TAG,APP_NAME,"onStop()");
        super.onStop();
    }


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        // Nothing is done with the view here; all lookups happen in onStart.
        Logger.logInfo(TAG,APP_NAME,"onViewCreated()");
        super.onViewCreated( view, savedInstanceState );
    }



}
