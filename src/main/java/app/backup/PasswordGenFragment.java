/*
 * Drives a password generator screen where the user picks character classes, a length and an
 * optional favourite word with a placement, then taps generate. onStart must run before any click:
 * it binds every view, wires the buttons, seek bar and text watcher to this fragment, reads the
 * starting length and sets context. generatePassword reads the checkboxes and the shared length
 * field, builds the password through PasswordUtils, shows an estimated crack time and a strength
 * label, and passes the progress bar update to the UI thread. The plus and minus buttons and the
 * seek bar listener all change that length field, and they change it one step at a time. A banner
 * ad is created after layout and is paused, resumed and destroyed along with the fragment.
 */
package app.backup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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
import com.tordaro.smartpassword.util.FontFitTextView;

import java.util.Random;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.Logger;
import app.util.MiscUtils;
import app.util.PasswordUtils;

/**
 * Single click listener for all of its own buttons; every view field below stays null until
 * onStart binds it.
 */
public class PasswordGenFragment extends Fragment implements View.OnClickListener {

    //UI elements
    private FirebaseAnalytics        analytics; // Firebase for analytics of the app
    /**
     * Bound in onStart and read by buildAdSize for the banner width, so it must be set before
     * loadAd runs.
     */
    private FrameLayout adContainer;
    /**
     * Null until the first loadAd; the lifecycle methods check for null before pausing, resuming
     * or destroying it.
     */
    private AdView adView = null;

    RoundedHorizontalProgressBar progressBar;
    TextView progressText;
    FontFitTextView passwordText;
    FontFitTextView hackTimeText;
    TextView lengthText;
    SeekBar lengthSeekBar;
    CheckBox upperCheck;
    CheckBox lowerCheck;
    CheckBox digitCheck;
    CheckBox symbolCheck;

    RadioGroup  radioGroup;
    EditText    favoriteText;
    ImageView lengthUpButton;
    ImageView lengthDownButton;

    Button copyButton;
    Button generateButton;
    Button resetButton;

    /**
     * Application context taken in onStart; generatePassword uses it for the hack time text.
     */
    Context context = null;

    //Other
    final Random random = new Random();

    /**
     * Last generated password; the copy actions read the text view instead, so they copy only what
     * is currently shown.
     */
    String password;

    /**
     * Current password length: the plus and minus steps keep it between 4 and 50, while onStart
     * takes its first value from the label.
     */
    int length;
    /**
     * Written by generatePassword and read later by the UI runnable, which posts after the click
     * handler has already set it.
     */
    int strength;

    ClipboardManager clipboard;
    SharedPreferences preferences;

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private AdSize buildAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        // If the ad hasn't been laid out, default to the full screen width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density   = outMetrics.density;

        // Before layout this width is 0, which is why the fallback below uses the full screen
        // width.
        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to density-independent units, which the adaptive size call expects; for
        // example, 1080 px at density 2.625 gives 411.43, and the cast keeps 411.
        int adWidth     = (int)(adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Builds a fresh banner inside adContainer and requests an ad; every exception is swallowed
     * here, so a failed load leaves the screen usable with no ad shown.
     */
    private void loadAd() {
        try {
            // Create an ad view, releasing the one of an earlier start.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Clearing first means each call leaves exactly one banner in the container.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // Determine the screen width (less decorations) to use for the ad width.
            // If the ad hasn't been laid out, default to the full screen width.
            AdSize adSize   = buildAdSize();

            // Set the adaptive ad size on the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            AdRequest request = new AdRequest.Builder().build();
            // The load runs in the background, and the ad library requires the size to be set
            // before this call, as done above.
            adView.loadAd(request);
        } catch (final Exception e) {
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void generatePassword() {
        // Only Resources.NotFoundException is caught here, so other runtime errors from the views
        // or PasswordUtils reach onClick.
        try
        {
            //Get all parameter

            boolean upperCaseFlag = upperCheck.isChecked();
            boolean lowerCaseFlag = lowerCheck.isChecked();
            boolean digitsFlag    = digitCheck.isChecked();
            boolean specialFlag   = symbolCheck.isChecked();

            // sqlen starts at 2 and grows by one per selected class; it is the room the favourite
            // word must leave for generated characters. pwdbase sums the alphabet sizes, giving 73
            // with all four classes.
            int     sqlen = 2;
            double pwdbase = 0;

            if (digitsFlag){   sqlen++; pwdbase += 10;}
            if (upperCaseFlag){sqlen++; pwdbase += 26;}
            if (lowerCaseFlag){sqlen++; pwdbase += 26;}
            if (specialFlag)  {sqlen++; pwdbase += 11;}

            String          strFavorite = favoriteText.getText().toString();
            View            radioButton = getView().findViewById(radioGroup.getCheckedRadioButtonId());
            // Position of the checked button inside the group; position 0 is treated as no
            // placement by the length check below.
            int             favoriteOption = radioGroup.indexOfChild(radioButton);

            //Check data
            if ( !digitsFlag && !upperCaseFlag && !lowerCaseFlag && !specialFlag){
                progressText.setText(getString(R.string.text_check_options));
                return;
            }
            //check password size
            if ( favoriteOption > 0 && strFavorite.length() + sqlen > length) {
                progressText.setText(getString(R.string.text_too_long_word));
                return;
            }

            password  = PasswordUtils.getRecursiveRandomStringV2(digitsFlag, upperCaseFlag, lowerCaseFlag,  specialFlag, length, strFavorite, favoriteOption);

            Logger.logInfo("PasswordGenFragment", "SmartPassword", "pwdcheck - onClick() - getGenPwd");

            Logger.logInfo("PasswordGenFragment", "SmartPassword","pwdcheck - onClick() - getGenPwd.length()  : " + password.length());

            // The search space is the alphabet size raised to the returned password's own length;
            // for example, 10 characters from all classes gives 73^10, about 4.3e18.
            double pwdComplex = Math.pow(pwdbase, password.length());
            Logger.logInfo("PasswordGenFragment", "SmartPassword", "pwdcheck - pwdComplex  : " + pwdComplex);

            double pwdHackTime = PasswordUtils.scaleHackTime(pwdComplex);
            Logger.logInfo("PasswordGenFragment", "SmartPassword", "pwdcheck - pwdHackTime  : " + pwdHackTime);

            String pwdHackTimeStr = PasswordUtils.getPasswordHackTimeStr( pwdHackTime , context);
            Logger.logInfo("PasswordGenFragment", "SmartPassword",  "pwdcheck - pwdHackTimeStr  : " + pwdHackTimeStr);
            // Needs context, which is null until onStart has run.
            hackTimeText.setText( context.getString(R.string.text_hack_time) + " " + pwdHackTimeStr);

            // Strength is computed from the password text alone, separately from pwdbase and the
            // hack time.
            strength = PasswordUtils.getPasswordStrength(password);

            Logger.logInfo("PasswordGenFragment", "SmartPassword",  "pwdcheck - onClick() - getStrength  : " + strength);

            String strengthLvl;

            // Bands of 25 points choose both the label and the password colour; the last two bands
            // share a label but use different colours.
            if (strength <= 25 ){
                strengthLvl = getString(R.string.text_very_very_weak);
                progressText.setTextColor(getResources().getColor(R.color.md_red_300));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig1));
            }
            else if (strength <= 50 ){
                strengthLvl = getString(R.string.text_very_weak);
                progressText.setTextColor(getResources().getColor(R.color.md_red_300));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig2));
            }
            else if (strength <= 75 ){
                strengthLvl = getString(R.string.text_weak);
                progressText.setTextColor(getResources().getColor(R.color.md_yellow_800));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig3));
            }
            else if (strength <= 100 ){
                strengthLvl = getString(R.string.text_good);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig4));
            }
            else if (strength <= 125 ){
                strengthLvl = getString(R.string.text_very_good);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig5));
            }
            else if (strength <= 150 ){
                strengthLvl = getString(R.string.text_strong);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig6));
            }
            else if (strength <= 175 ){
                strengthLvl = getString(R.string.text_very_strong);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig7));
            }
            else if (strength <= 200 ){
                strengthLvl = getString(R.string.text_very_very_strong);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig8));

            }
            else {
                strengthLvl = getString(R.string.text_very_very_strong);
                progressText.setTextColor(getResources().getColor(R.color.md_white));
                passwordText.setTextColor(getResources().getColor(R.color.colorProgressBig9));
            }

            // The label gets a line break and then the score in brackets, so a strength of 130
            // shows the strong label above "(130" followed by the point word.
            strengthLvl = strengthLvl + "\n("+ strength +" " + getString(R.string.text_point)+")";

            progressText.setText("" + strengthLvl);

            passwordText.setText(password);

            // The thread does no work of its own: it only posts the bar update to the UI thread,
            // because views may be changed only there.
            Thread t = new Thread() {

                @Override
                public void run() {

                    try {

                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Strength is mapped onto a 0..100 progress scale, 250 being the top value
                                int progress = (int) (strength / 250.0 * 100.0);
                                Logger.logInfo("PasswordGenFragment", "SmartPassword", "pwdcheck - onClick() - progress  : " + progress);

                                // Strength 130 gives (int)(130 / 250.0 * 100.0) = 52, and the
                                // colour pair below uses the same 25-point bands as the label.
                                progressBar.setProgress(progress);

                                if (strength <= 25) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig1_light), getContext().getResources().getColor(R.color.colorProgressBig1));
                                } else if (strength <= 50) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig2_light), getContext().getResources().getColor(R.color.colorProgressBig2));
                                } else if (strength <= 75) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig3_light), getContext().getResources().getColor(R.color.colorProgressBig3));
                                } else if (strength <= 100) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig4_light), getContext().getResources().getColor(R.color.colorProgressBig4));
                                } else if (strength <= 125) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig5_light), getContext().getResources().getColor(R.color.colorProgressBig5));
                                } else if (strength <= 150) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig6_light), getContext().getResources().getColor(R.color.colorProgressBig6));
                                } else if (strength <= 175) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig7_light), getContext().getResources().getColor(R.color.colorProgressBig7));
                                } else if (strength <= 200) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig8_light), getContext().getResources().getColor(R.color.colorProgressBig8));
                                } else if (strength <= 250) {
                                    progressBar.setProgressColors(getContext().getResources().getColor(R.color.colorProgressBig9_light), getContext().getResources().getColor(R.color.colorProgressBig9));
                                }
                            }

                        });

                    } catch (Exception e) {

                        // Reached when, for example, getActivity() returns null because the
                        // fragment has been detached before the thread ran.
                        e.printStackTrace();

                    }

                }

            };

            t.start();

        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lowers length by one, but never below 4, and copies the new value to the seek bar and the
     * label. It clears the shown password and strength text so that they never describe a
     * different length.
     */
    private void decreaseLength()
    {
        try
        {
            if (length > 4)
            {
                length = length - 1;

                lengthSeekBar.setProgress(length);
                lengthText.setText("" + length);
                passwordText.setText("");
                progressText.setText("");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Raises length by one up to 50, with the same mirroring and clearing as decreaseLength.
     */
    private void increaseLength()
    {
        try
        {
            if (length < 50) {
                length = length + 1;

                lengthSeekBar.setProgress(length);
                lengthText.setText("" + length);
                passwordText.setText("");
                progressText.setText("");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    // ---------------------------------------------

    public void copyToClipboard(String text) {
        // "text" is only the clip's label; the text argument is what is actually pasted.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);

        // Only show a toast for Android 12 and lower.
        if (Build.VERSION.SDK_INT <= 32){
            // From API 33 on, the system shows its own confirmation when something is copied, so a
            // toast there would repeat it.
            Toast.makeText(getActivity(), getText(android.R.string.copy), Toast.LENGTH_SHORT).show();
        }
    }

    // -------------------------------------------

// ============================================================================
    @Override
    public void onClick(View v) {
        // Handles every listener registered in onStart. The password view and the copy button copy
        // the displayed text, which is empty after a reset or a length change.
        switch (v.getId()) {

            case R.id.buttonRunTimeDown:

                decreaseLength();

                break;

            case R.id.buttonRunTimeUp:

                increaseLength();

                break;

            case R.id.btnGenerate:

                generatePassword();

                break;

            case R.id.btnCopy:

                copyToClipboard( passwordText.getText().toString());

                break;

            // Reset clears only the output and the bar, and keeps the checkboxes, the length and
            // the favourite word.
            case R.id.btnReset:
                try
                {
                    passwordText.setText("");
                    progressText.setText("");
                    progressBar.setProgress(0);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;

            case R.id.textViewGeneratedPassword:

                copyToClipboard( passwordText.getText().toString());

                break;


        }
    }

    /**
     * Runs before onStart and onResume, so analytics is ready when onResume logs its event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onCreate()");
        super.onCreate(savedInstanceState);
        // Initialize Firebase Analytics.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // Without this flag onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu( true );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu drops any items added earlier, so the share item with id 1008 is the
        // only one this fragment puts in it.
        menu.clear();
        menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onCreateView()");

        return inflater.inflate(R.layout.fragment_password_gen, container, false);
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources; any error while doing so is ignored so
        // that super.onDestroy still runs.
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onDestroy()");
        try
        {
            if (adView != null) {
                adView.destroy();
            }
        }
        catch (Exception er){
        }

        super.onDestroy();
    }

    /**
     * Only logs; the view fields keep their references until the next onStart binds them again.
     */
    @Override
    public void onDestroyView() {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onDestroyView()");
        super.onDestroyView();
    }

    /**
     * Only logs before the default detach.
     */
    @Override
    public void onDetach() {
        Log.d(getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1008 shares the app and consumes the event. Id 3 opens SmartAppsActivity and still
        // falls through to super, which then decides the return value.
        switch (item.getItemId()){
            case 1008:
                AppLauncher.shareApp( getActivity() );
                return true;

            case 3:
                Intent intent = new Intent(getActivity(), SmartAppsActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused while the fragment is not in the foreground and resumed in
        // onResume.
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onPause()");
        try
        {
            if (adView != null) {
                adView.pause();
            }
        }
        catch (Exception er){
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onResume()");
        super.onResume();

        try {
            // A failed cast or a null activity is caught and printed, so the analytics event below
            // still gets logged.
            MainActivity activity = (MainActivity)getActivity();
            activity.selectDrawerTitle(7);
            activity.setNavigationItemChecked(6);
        }
        catch (Exception er)
        {
            er.printStackTrace();
        }

        {

            String                  item_id          = "SmartPassword";
            String                  item_name        = "SmartPassword#PasswordGenFragment";
            String                  content_type     = "PasswordGenFragment";

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item_id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content_type);

            // A view event is logged on every resume, including each return to this screen.
            analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        }

        try
        {
            if (adView != null) {
                // Matches the pause in onPause; adView is null only before the first posted loadAd
                // has run.
                adView.resume();
            }
        }
        catch (Exception er){
        }

    }

    /**
     * Only logs; no length or password is saved, so onStart restores them from the layout.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onStart()");
        super.onStart();

        // This runs on every start, so returning to the fragment rebinds every view, takes length
        // from the label (10 in a new view), and posts a new ad load. generatePassword relies on
        // context being set here.
        context = getActivity().getApplicationContext();

        // The clipboard manager is looked up once per start and used by copyToClipboard.
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        preferences  = PreferenceManager.getDefaultSharedPreferences(context);

        progressBar    =       getView().findViewById(R.id.progress_bar_metal);
        progressText   = (TextView) getView().findViewById(R.id.progressInsideText );
        copyButton     = (Button) getView().findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(this);
        resetButton    = (Button) getView().findViewById(R.id.btnReset);
        resetButton.setOnClickListener(this);
        passwordText   = (FontFitTextView) getView().findViewById(R.id.textViewGeneratedPassword );
        passwordText.setOnClickListener(this);
        lengthText     = (TextView) getView().findViewById(R.id.textViewLength );
        digitCheck     = (CheckBox) getView().findViewById(R.id.check01 );
        upperCheck     = (CheckBox) getView().findViewById(R.id.check02 );
        lowerCheck     = (CheckBox) getView().findViewById(R.id.check03 );
        symbolCheck    = (CheckBox) getView().findViewById(R.id.check04 );
        hackTimeText   = (FontFitTextView) getView().findViewById(R.id.textCalHackTime );
        generateButton = (Button)getView().findViewById(R.id.btnGenerate);
        // Every button and the password view send clicks to this fragment, and onClick tells them
        // apart by view id.
        generateButton.setOnClickListener(this);

        length = Integer.parseInt(lengthText.getText().toString());

        lengthSeekBar = ((SeekBar)getView().findViewById(R.id.seekbarRunTime));

        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Steps length until it reaches the bar, within 4..50. Each step's setProgress
            // re-enters this listener with progress equal to length, which does nothing.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Moving one step at a time means each change goes through the same bounds and
                // clearing as the buttons. The second loop also checks length > 4, so it stops at
                // the lower bound when the bar goes below 4.
                while( progress > length )
                {
                    increaseLength();
                }
                while( progress < length && length > 4 )
                {
                    decreaseLength();
                }

            }


            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        lengthDownButton = (ImageView) getView().findViewById(R.id.buttonRunTimeDown);
        lengthUpButton   = (ImageView) getView().findViewById(R.id.buttonRunTimeUp);
        lengthDownButton.setOnClickListener(this);
        lengthUpButton.setOnClickListener(this);

        radioGroup   = (RadioGroup) getView().findViewById(R.id.radioGroup);
        favoriteText = (EditText) getView().findViewById(R.id.editTextFavorite);
        favoriteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the first character selects the "head" option when none is chosen yet
                if (before == 0 && count == 1){
                    // Only a single inserted character into empty-change state triggers this, so
                    // pasting a whole word skips the automatic selection.
                    View radioButton = getView().findViewById(radioGroup.getCheckedRadioButtonId());
                    int favoriteOption = radioGroup.indexOfChild(radioButton);
                    if (favoriteOption == 0){
                        ((RadioButton) getView().findViewById(R.id.radioButtonHead) ).setChecked(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Ad requests from devices listed in AppConfig.primaryHashes are served test ads.
        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(AppConfig.primaryHashes).build();
        MobileAds.setRequestConfiguration(configuration);

        // Get the FrameLayout and associate it with a local variable.
        adContainer = getView().findViewById(R.id.ad_view_container);

        // Post a Runnable that loads and fetches ads once the view hierarchy has been
        // laid out, so that the width of the frame layout is known.
        adContainer.post( new Runnable() {
            @Override
            public void run() {
                // The container is made visible only once the ad load starts, after layout.
                adContainer.setVisibility( View.VISIBLE );

                try {
                    // loadAd already swallows its own exceptions, so this catch only matters for
                    // errors thrown outside it.
                    loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * Only logs; the banner is paused in onPause, not here.
     */
    @Override
    public void onStop() {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onStop()");
        super.onStop();
    }

    /**
     * Only logs; all view lookups happen later in onStart, which is called on every start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo("PasswordGenFragment", "SmartPassword", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

}
