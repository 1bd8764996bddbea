package com.zenlafen.androidbuddy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.zenlafen.androidbuddy.notifications.AndroidBuddyReceiver;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The core AndroidBuddy Unity/Android interface
 */
public class UnityInterface {

    /**
     * Method name for the permission callback from Android in Unity
     */
    public static final String METHOD_PERMISSION_CALLBACK = "AndroidPermissionCallback";

    /**
     * The permission status variable.
     * 0 - Permission granted
     */
    public static final int PERMISSION_RESPONSE_GRANTED = 0;

    /**
     * The permission status variable.
     * 1 - If shouldShowRequestPermissionRationale returns TRUE
     */
    private static final int PERMISSION_RESPONSE_PROVIDE_RATIONALE = 1;

    /**
     * The permission status variable.
     * 2 - Not granted and no rationale to show
     */
    private static final int PERMISSION_RESPONSE_CAN_REQUEST = 2;

    /**
     * A wrapper for the Android ContextCompat checkSelfPermission
     * @param activity The Unity activity instance
     * @param permission The permission string
     * @return PackageManager Permission state integer value
     */
    public static int checkSelfPermission(Activity activity, String permission)
    {
        // Returns the raw PackageManager value (0 granted, -1 denied), not the simplified codes
        // below.
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Converts the regular Android status to simplified values
     * @param activity The Unity activity instance
     * @param permission The permission string
     * @return Int based on ints above...
     */
    public static int getPermissionStatus(Activity activity, String permission)
    {
        // The grant check comes first, because the rationale check only matters for a permission
        // that is not held.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
        {
            return PERMISSION_RESPONSE_GRANTED;
        }
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        {
            return PERMISSION_RESPONSE_PROVIDE_RATIONALE;
        }
        else
        {
            // Covers both never-asked and "don't ask again", since the rationale check is false in
            // both cases.
            return PERMISSION_RESPONSE_CAN_REQUEST;
        }
    }

    /**
     * A wrapper for the Android method shouldShowRequestPermissionRationale
     * @param activity The Unity activity instance
     * @param permission The permission string
     * @return true if a rationale should be shown for the permission
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Method for accessing the GAID from the Unity C# frontend interface via the injected method for the activity subclass
     * @return The GAID string, or null if not retrieved yet
     */
    public static String getGoogleAdId()
    {
        // Null until the background lookup finishes. Fails if AndroidBuddyActivity.onCreate has
        // not yet run.
        return AndroidBuddyActivity.getGoogleAdId();
    }

    /**
     * Method for sending messages directly to the current Unity C# frontend instance
     * @param method The method to be triggered
     * @param data The data parameter
     */
    public static void sendUnityMessage(String method, String data)
    {
        // The Unity scene needs a GameObject named "AndroidBuddy" with a method named by method.
        UnityPlayer.UnitySendMessage("AndroidBuddy", method, data);
    }

    /**
     * Method for opening the settings for the current application via an Android Intent
     * @param activity The Unity activity instance
     */
    public static void gotoAppSettings(Activity activity)
    {
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Settings opens in its own task. NO_HISTORY drops it once the user leaves, and it stays
        // out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The package: URI selects this application's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Method for invoking the permission request for an array of permission strings
     * @param activity The Unity activity instance
     * @param permissions The array of permission strings
     */
    public static void requestPermission(Activity activity, String[] permissions)
    {
      Log.d(UnityInterface.class.getName(), "Starting permission request for "+Arrays.toString(permissions));
      // 999 must match the code checked in AndroidBuddyActivity.onRequestPermissionsResult, or the
      // result never reaches Unity.
      ActivityCompat.requestPermissions(activity, permissions, 999);
    }

    /**
     * The basic wrapper for showing a toast from Unity
     * @param act The activity instance
     * @param message The message string
     * @param length The length parameter for Toast.LENGTH_ variables
     */
    public static void showToast(final Activity act,  final String message, final int length) {
        // Unity may call from a non-UI thread, and toasts must be shown on the UI thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, message, length).show();
            }
        });
    }

    /**
     * The method to schedule a local notification event from Unity
     * @param act The activity instance
     * @param title The title of the notification
     * @param message The message string for the notification
     * @param delaySeconds The delay countdown in seconds
     */
    public static void scheduleLocalNotification(final Activity act, String title, String message, int delaySeconds)
    {
        // Trigger time is now plus delaySeconds. For example, 60 fires one minute ahead. A zero or
        // negative delay gives a time already past, so the alarm fires at once.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delaySeconds);

        AlarmManager alarmManager = (AlarmManager) act.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative.
        final int notifyId = (int) System.currentTimeMillis();

        Intent intent = new Intent(act, AndroidBuddyReceiver.class);

        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("androidbuddy_notif_type", "local");
        intent.setAction(AndroidBuddyReceiver.class.getCanonicalName());

        // notifyId is the request code, which keeps schedules apart. Two calls in the same
        // millisecond share it, and FLAG_UPDATE_CURRENT then replaces the first alarm's extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(act.getApplicationContext(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP wakes the device. On newer Android versions set() is inexact and may fire
        // late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
    }

    /**
     * Method for setting the custom icon resource name
     * @param notifIconResName The icon resource name
     */
    public static void setCustomIconResourceNamme(String notifIconResName)
    {
        // Held only in a static field, so it is lost when the process ends and must be set again.
        AndroidBuddyReceiver.notifIconResName = notifIconResName;
    }

    /**
     * Method for setting the custom sound resource name
     * @param notifSoundResName The sound resource name
     */
    public static void setCustomSoundResourceNamme(String notifSoundResName)
    {
        // Held only in a static field, so it is lost when the process ends and must be set again.
        AndroidBuddyReceiver.notifSoundResName = notifSoundResName;
    }

}
