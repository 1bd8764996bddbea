package com.zenlafen.androidbuddy;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buddy Activity which should be extended from the primary application activity in order to be able to use Android Buddy SDK. Which also implements the
 * support library ActivityCompat permission callback and retrieves the GoogleAdId if Play Services exists on the device.
 */
public class AndroidBuddyActivity extends UnityPlayerNativeActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * The Activity instance based on the class. Can be used to access the Java code.
     */
    public static AndroidBuddyActivity activity;

    /**
     * The single thread executor service to retrieve the GAID from Google services
     */
    private static Executor exec =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                // Worker threads log uncaught exceptions, so a failed lookup ends quietly instead
                // of reaching the default handler.
                @Override
                public Thread newThread(@NotNull Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            Log.e(getClass().getName(), e.getMessage());
                        }
                    });
                    return thread;
                }
            });

    /**
     * Method for accessing the GAID from the UnityInterface class
     * @return The GAID string retrieved from Google Services
     */
    public static String getGoogleAdId() { return activity.googleAdId; }

    /**
     * The Google Ad Id which is null until it is retrieved from Google Play Services
     */
    private volatile String googleAdId = null;

    /**
     * Method used to make an attempt to retrieve the GAID on the thread handled by the Single Thread executor service.
     * @param act The activity instance
     */
    private void retrieveGoogleAdId(final Activity act)
    {
        // getAdvertisingIdInfo blocks and refuses to run on the main thread, so it runs on this
        // worker.
        exec.execute(new Runnable() {
            public void run() {

                try {
                    // The probe uses initialize=false. If Play Services is absent, the lookup logs
                    // and returns before AdvertisingIdClient is touched.
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient",
                            false,
                            this.getClass().getClassLoader());
                } catch (ClassNotFoundException ex) {
                    Log.e(getClass().getName(), "GAID retrieval failed, GPGS not available");
                    return;
                }

                try {
                    AdvertisingIdClient.Info googleAdIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(act);
                    // Stays null if any step fails, so readers must handle null.
                    googleAdId = googleAdIdInfo.getId();
                    Log.d(getClass().getName(), "GAID retrieved: "+googleAdId);
                } catch (Throwable ex) {
                    Log.e(getClass().getName(), "GAID retrieval failed: " + ex.getMessage());
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // The lookup starts before the static activity is set. The result lands on this instance
        // either way.
        retrieveGoogleAdId(this);

        // The static getGoogleAdId reads through this field and fails until onCreate reaches this
        // line.
        activity = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 999 is the request code used by UnityInterface.requestPermission
        if (requestCode == 999) {
            Log.d(getClass().getName(), "Permission request result callback...");

            StringBuilder resultBuilder = new StringBuilder();

            // Index into grantResults, which runs parallel to permissions.
            int i = 0;

            for (String permission : permissions) {

                // Entries are joined with "|". For example, two permissions give "{...}|{...}".
                if (resultBuilder.length() > 0) {
                    resultBuilder.append("|");
                }

                JSONObject permResultObject = new JSONObject();

                try {
                    permResultObject.put("Permission", permission);
                    // This is the raw PackageManager value: 0 for granted, -1 for denied.
                    permResultObject.put("RawStatus", grantResults[i]);
                    resultBuilder.append(permResultObject.toString());
                }
                catch (JSONException ex)
                {
                    Log.w(getClass().getName(), ex.getMessage());
                }

                i++;
            }

            // An interrupted request arrives with empty arrays, and then an empty string is sent.
            UnityInterface.sendUnityMessage(UnityInterface.METHOD_PERMISSION_CALLBACK, resultBuilder.toString());
        } else {
            // Other request codes are left to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
