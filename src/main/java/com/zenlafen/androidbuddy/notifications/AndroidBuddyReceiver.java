/*
 * Posts a status-bar notification when a broadcast marked as local arrives, taking its title and
 * message from the intent extras. The icon and sound come from resource names kept in static
 * fields, which callers may set before the broadcast fires. Tapping the notification opens the
 * app's launch activity. Any failure while building it is logged as a warning, not thrown.
 */
package com.zenlafen.androidbuddy.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AndroidBuddyReceiver extends BroadcastReceiver {

    /**
     * Null selects a drawable named app_icon. If no drawable with the chosen name exists,
     * getIdentifier returns 0 and the notification gets no small icon.
     */
    public static String notifIconResName = null;
    public static String notifSoundResName = null;

    private static int getNotifIconResourceId(Context c) {
        return c.getResources().getIdentifier(
            (notifIconResName==null) ? "app_icon" :  notifIconResName,
            "drawable", c.getPackageName());
    }

    /**
     * Null selects the system default notification sound. Otherwise a raw resource URI is built
     * from the resource id; an unknown name yields id 0, so the URI ends in /0.
     */
    private static Uri getNotifSoundUri(Context c) {
        Uri soundUri = null;
        if (notifSoundResName == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            int resId = c.getResources().getIdentifier(notifSoundResName, "raw", c.getPackageName());
            soundUri = Uri.parse("android.resource://" + c.getPackageName() + "/" + resId);
        }
        return soundUri;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts whose type extra is "local" post a notification. Any other type, or
        // none, is ignored.
        if ("local".equals(intent.getStringExtra("androidbuddy_notif_type"))) {

          String title = intent.getExtras().getString("title");
          String message = intent.getExtras().getString("message");

          String apack = context.getPackageName();
          NotificationManager nManager = (NotificationManager)context.
            getSystemService(Context.NOTIFICATION_SERVICE);
          try {
            Intent lintent = context.getPackageManager().
                getLaunchIntentForPackage(apack);
            ComponentName cn = lintent.getComponent();
            String className = cn.getClassName();

            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share, and update,
            // one pending intent rather than create a new one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, 
                new Intent(context, Class.forName(className)),
                PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(context);
            nBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true);

            // Set the small icon
            int resId = getNotifIconResourceId(context);
            if (resId!=0) nBuilder.setSmallIcon(resId);

            // Set the notification sound
            Uri soundUri = getNotifSoundUri(context);
            if (soundUri!=null) nBuilder.setSound(soundUri);

            // set the message body
            int LENGTH_CUTOFF = 30;
            // This overrides the text set earlier in the chain. For example, a 45-character
            // message becomes its first 30 characters plus "...", 33 in all.
            if (message.length() > LENGTH_CUTOFF) {
              nBuilder.setContentText(message.substring(0,LENGTH_CUTOFF)+"...");
            } else {
              nBuilder.setContentText(message);
            }

            // do the notification
            nManager.notify(1, nBuilder.build());

          } catch (Exception e) {
            // Reached when, for example, the package has no launch intent, the class cannot be
            // loaded, or the message is null.
            Log.w(getClass().getName(),
                "Could not create local notification, "
                    + e.getMessage());
          }
        }
    }
}
