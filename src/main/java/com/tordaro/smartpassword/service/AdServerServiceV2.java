/*
 * Keeps a short ad kind code in default shared preferences, refreshed from a remote server. Each
 * start command launches a worker thread that runs refreshTask. The task reads the saved kind and
 * time, requests one of two servers chosen at random with the package name and the locale's
 * country, and saves an answer of at most two characters with the time the pass began. The loop
 * ends after one pass unless running is set true again before its check. onCreate must run first,
 * because it loads prefs and registers a receiver that only logs; onDestroy clears the flag,
 * interrupts the thread and unregisters the receiver.
 */
package com.tordaro.smartpassword.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import app.util.Logger;

public class AdServerServiceV2 extends Service {
    private ActivityCommandReceiver activityReceiver;
    /**
     * These three fields are written by the worker thread, and nothing else here synchronizes
     * them.
     */
    String savedAdKind;
    String adKind;
    long adUpdatedTime;

    SharedPreferences prefs;
    private Thread checkThread;
    private boolean running = true;

    private long refreshIntervalMillis = 60000;

    /**
     * Lines are joined without separators, so a body of "1\n" returns "1". Any exception is
     * printed and swallowed, and whatever was read before it is returned, which may be an empty
     * string.
     */
    public String fetchContent(String urlString) {
        HttpURLConnection urlConnection = null;
        StringBuffer response = new StringBuffer();
        BufferedReader reader = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                Logger.logDebug("AdServerServiceV2", "SmartPassword", "line:" + line);
                response.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed before the connection is dropped.
                if (reader != null) reader.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response.toString();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            do {
                // The time is taken before the request, so the saved time marks the start of the
                // pass rather than the reply.
                long timeStamp = System.currentTimeMillis();
                // "3" is the fallback kind whenever nothing is saved or the reply is rejected.
                savedAdKind = prefs.getString("PREFERENCE_AD_KIND", "3");
                adUpdatedTime = prefs.getLong("PREFERENCE_AD_UPDATED_TIME", 0);
                adKind = savedAdKind;
                Logger.logInfo("AdServerServiceV2", "SmartPassword", "preferenceAdKind : " + savedAdKind);
                Logger.logInfo("AdServerServiceV2", "SmartPassword", "preferenceAdUpdatedTime : " + adUpdatedTime);

                try {
                    String localeCountry = getResources().getConfiguration().locale.getCountry();
                    Logger.logInfo("AdServerServiceV2", "SmartPassword", "usedLanguage : " + localeCountry);

                    String [] servList = {"http://adserver1.example/AppAdCheck.php", "http://adserver2.example/AppAdCheck.php"};
                    // Each pass picks either server with equal chance.
                    String m_sConnectUrl = servList[new Random().nextInt(servList.length)];
                    // The lang parameter carries the locale's country code, such as "KR", not a
                    // language code.
                    m_sConnectUrl += "?kind=com.tordaro.smartpassword&lang=" + localeCountry;
                    Logger.logInfo("AdServerServiceV2", "SmartPassword", "m_sConnectUrl:" + m_sConnectUrl);

                    // Trimming removes surrounding whitespace, so a reply of " 2 " becomes "2" and
                    // an empty body becomes "".
                    adKind = fetchContent(m_sConnectUrl).trim();

                    Logger.logInfo("AdServerServiceV2", "SmartPassword", "selectedAdCode : " + adKind);
                    if(!TextUtils.isEmpty("")) { // constant empty string, so this never applies
                        adKind = "";
                    }

                    if(adKind.equals("0")) { // server answered "0": fall back to the default kind
                        Logger.logInfo("AdServerServiceV2", "SmartPassword", "Site not connected!!");
                        adKind = "3";
                    } else {
                        // A reply longer than two characters, such as "123", falls back to "3" and
                        // is not saved. Anything of length two or less, including "", is stored.
                        if(adKind.length() > 2) {
                            adKind = "3";
                        } else {
                            Logger.logInfo("AdServerServiceV2", "SmartPassword", "Server AD kind data is:["+ adKind+"]");
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("PREFERENCE_AD_KIND", adKind);
                            edit.putLong("PREFERENCE_AD_UPDATED_TIME", timeStamp);
                            // commit writes synchronously, which is acceptable here because this
                            // runs on the worker thread.
                            edit.commit();
                        }
                    }
                } catch(Exception e) {
                    // Any failure falls back to "3" and leaves preferences untouched.
                    adKind = "3";
                    Logger.logInfo("AdServerServiceV2", "SmartPassword", "Server connection Exception!!");
                }
                running = false;
            } while (running);
        }
    };

    public class ActivityCommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("AdServerServiceV2", "SmartPassword", "receive data from activity >>>>>");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onBind()");
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onCreate()");
        super.onCreate();

        // prefs must be set before onStartCommand starts the thread that reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // install an intent filter to receive broadcast messages from other components
        // of the application
        final IntentFilter filter = new IntentFilter("com.tordaro.smartpassword.action.CC_A_TO_S_BROADCAST");
        activityReceiver = new ActivityCommandReceiver();
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(activityReceiver, filter);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onDestroy()");
        super.onDestroy();


        try {
            // Clearing running stops the loop from repeating after the current pass. Exceptions
            // from these calls are printed and swallowed.
            running = false;
            checkThread.interrupt();
            unregisterReceiver(activityReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onRebind()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onStartCommand()");

        try {
            running = true;
            // Every start command spawns a new thread, and the field keeps only the latest one,
            // which is the only thread onDestroy interrupts.
            checkThread = new Thread(refreshTask);
            checkThread.start();
        } catch (Exception e) {
        }

        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.logDebug("AdServerServiceV2", "SmartPassword", "onUnbind()");
        // Returning false means onRebind is not called for later binds.
        return false;
    }
}
