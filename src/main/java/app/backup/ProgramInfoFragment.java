package app.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.tordaro.smartpassword.MainActivity;
import com.tordaro.smartpassword.R;
import com.tordaro.smartpassword.activity.SmartAppsActivity;

import java.util.Locale;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.Logger;
import app.util.MiscUtils;

/**
 * The fragment is the click listener for the button and the link texts, so every tap on them is
 * routed through onClick by view id.
 */
public class ProgramInfoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ProgramInfoFragment";

    private FirebaseAnalytics analytics;

    SharedPreferences preferences;

    /**
     * Stays null until onStart assigns the application context; onResume dereferences it, so it
     * must not be read earlier.
     */
    Context context = null;

    /**
     * Null until the first loadAd, which is why every lifecycle method checks it before use; each
     * loadAd replaces it with a fresh instance.
     */
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Converts the container's pixel width to density-independent pixels, because the adaptive
     * banner API takes a width in dp.
     */
    private AdSize computeAdSize() {
        Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        // Fall back to the screen width while the container is not laid out yet.
        if (adWidthPixels == 0) {
            adWidthPixels = displayMetrics.widthPixels;
        }

        // For example, a 1080 px container at density 2.75 gives 1080 / 2.75 ≈ 392.7, which is
        // truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), adWidth);
    }

    /**
     * Destroys any previous AdView before creating a new one, so repeated onStart calls do not
     * leave an old banner holding resources. Any failure, such as a detached activity, is
     * swallowed and leaves the container without an ad.
     */
    private void loadAd() {
        try {
            if (adView != null)
                adView.destroy();
            adView = new AdView(getActivity());
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Clears the container first so that it only ever holds the newest ad view.
            adContainer.removeAllViews();
            adContainer.addView(adView);

            // The size is computed after the view is added, from the container's current width.
            AdSize adSize = computeAdSize();
            adView.setAdSize(adSize);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onCreate()");
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        this.analytics = FirebaseAnalytics.getInstance(getActivity());

        // Without this, the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu, so this screen shows only the share entry whose id
        // 1008 is handled below.
        menu.clear();

        menu.add(0, 1008, 0, MiscUtils.capitalize(getString(R.string.link_menu_recommend)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onCreateView()");
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_info, container, false);
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "SmartPassword", "onDestroy()");
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo(TAG, "SmartPassword", "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1008 is consumed here. Item 3 opens the apps screen, but because it uses break it
        // is still passed on to the superclass.
        switch (item.getItemId()) {
            case 3:
                startActivity(new Intent(getActivity(), SmartAppsActivity.class));
                break;
            case 1008:
                AppLauncher.shareApp(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        Logger.logInfo(TAG, "SmartPassword", "onPause()");
        // adView is still null if onPause comes before the posted loadAd has run.
        try {
            if (adView != null)
                adView.pause();

        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logInfo(TAG, "SmartPassword", "onResume()");
        super.onResume();

        // This resumes the banner paused in onPause; on the first resume there is usually no ad
        // yet.
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
        }

        // The casts only succeed when the host is MainActivity; under any other host the exception
        // is printed and drawer syncing is skipped.
        try {
            ((MainActivity)getActivity()).selectDrawerTitle(4);
            ((MainActivity)getActivity()).setNavigationItemChecked(8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Button mButton = getView().findViewById(R.id.buttonUpdate);
        TextView mTextAbout3 = getView().findViewById(R.id.Text03);
        TextView mTextAbout5 = getView().findViewById(R.id.Text05);
        TextView mTextAbout7 = getView().findViewById(R.id.Text07);
        TextView mTextAbout10 = getView().findViewById(R.id.Text10);
        // These listeners are reassigned on every resume, which replaces rather than stacks them,
        // so one tap still triggers a single onClick.
        mTextAbout5.setOnClickListener(this);
        mTextAbout5.setText(Html.fromHtml("<u>ExampleDev</u>"));
        mTextAbout7.setOnClickListener(this);
        mTextAbout7.setText(Html.fromHtml("<u>" + getString(R.string.info_value_email) + "</u>"));
        mButton.setOnClickListener(this);

        // This is the fallback shown when the package manager cannot find this package's own
        // entry.
        String version = "1.0";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // Ignore this exception
        }

        mTextAbout3.setText(version);
        mTextAbout10.setText(getText(R.string.info_text_detail_01));

        TextView mTextCopyRight = getView().findViewById(R.id.TextCopyright);
        mTextCopyRight.setOnClickListener(this);
        mTextCopyRight.setText(Html.fromHtml("<u>" + getString(R.string.info_value_copyright) + "</u>"));

        TextView mTextPrivacyPolicy = this.getView().findViewById(R.id.TextPrivacyPolicy);
        mTextPrivacyPolicy.setOnClickListener(this);
        mTextPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.info_value_privacy) + "</u>"));

        // A view_item event is logged on every resume, not only on first display, so returning
        // from another app counts again.
        Bundle params = new Bundle();
        params.putString("item_id", "SmartPassword");
        params.putString("item_name", "SmartPassword#ProgramInfoFragment");
        params.putString("content_type", "ProgramInfoFragment");

        this.analytics.logEvent("view_item", params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.logInfo(TAG, "SmartPassword", "onStart()");
        super.onStart();
        // The application context rather than the activity is kept, so the field stays valid
        // independent of this activity instance.
        this.context = getActivity().getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Requests from devices whose ids are in AppConfig.primaryHashes are served as test ads.
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder()
                .setTestDeviceIds(AppConfig.primaryHashes).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        this.adContainer = getView().findViewById(R.id.ad_view_container);
        // post defers loadAd until after the current UI work, by which point the container has
        // usually been measured. If its width is still 0, computeAdSize falls back to the screen
        // width.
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
    public void onStop() {
        Logger.logInfo(TAG, "SmartPassword", "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo(TAG, "SmartPassword", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        try {
            // Each case starts an external activity. The shared catch handles devices where no app
            // resolves the intent.
            switch (v.getId()) {
                case R.id.buttonUpdate:
                    Uri uri = Uri.parse("market://details?id=com.tordaro.smartpassword");
                    startActivity(new Intent("android.intent.action.VIEW", uri));
                    break;
                case R.id.Text05:
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.text_info_value_tordaro))));
                    break;
                case R.id.Text07:
                    // The locale is only read so that its language code can be put into the email
                    // body.
                    Configuration config = getResources().getConfiguration();
                    Locale currentLocale = config.locale;
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.info_value_email)});
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The leading blank lines leave room for the user's message above a device
                    // summary such as "(maker, model, en, SDK 30)".
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n" + "(" + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + currentLocale.getLanguage() + ", " + "SDK " + android.os.Build.VERSION.SDK_INT + ") " + "\n");
                    startActivity(intent);
                    break;
                // This opens the same string resource as the developer name does.
                case R.id.TextCopyright:
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.text_info_value_tordaro))));
                    break;
                case R.id.TextPrivacyPolicy:
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.info_value_privacy_link))));
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // Ignore when no activity can handle the intent
        }
    }
}
