/*
 * Tests UnityInterface's static calls against Robolectric's shadows. They cover permission checks
 * and the callback to Unity, the advertising id, Unity messages, the settings screen, toasts, and
 * local notifications delivered by an alarm and a broadcast receiver. unityMessages() turns the
 * Unity log into the list the other test classes compare against: one GameObject.method: payload
 * entry per UnitySendMessage.
 */
package com.zenlafen.androidbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.teldanex.worldatwar.R;
import com.zenlafen.androidbuddy.notifications.AndroidBuddyReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidBuddyTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    private AndroidBuddyActivity activity;

    /** Android starts the app's launch activity, as on a device. */
    @Before
    public void launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teldanex.worldatwar");
        activity = Robolectric.buildActivity(AndroidBuddyActivity.class, launch).setup().get();
    }

    @After
    public void resetNotificationResources() {
        // The custom names are set through static calls, so they are reset here. This keeps
        // customIconAndSoundNamesAreUsed from changing the defaults the other tests expect.
        UnityInterface.setCustomIconResourceNamme(null);
        UnityInterface.setCustomSoundResourceNamme(null);
    }

    /** What reached Unity, from the UnityPlayer stand-in's log. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
        return messages;
    }

    @Test
    public void permissionStatusFollowsGrantAndRationale() {
        // -1 and 0 are Android's PERMISSION_DENIED and PERMISSION_GRANTED. getPermissionStatus
        // gives 2 for denied with no rationale and 1 once a rationale should be shown. It gives 0
        // once granted, even with the rationale flag still set.
        assertEquals(-1, UnityInterface.checkSelfPermission(activity, CAMERA));
        assertEquals(2, UnityInterface.getPermissionStatus(activity, CAMERA));

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(UnityInterface.shouldShowRequestPermissionRationale(activity, CAMERA));
        assertEquals(1, UnityInterface.getPermissionStatus(activity, CAMERA));

        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(0, UnityInterface.checkSelfPermission(activity, CAMERA));
        assertEquals(0, UnityInterface.getPermissionStatus(activity, CAMERA));
    }

    @Test
    public void permissionResultReachesUnity() {
        String[] permissions = {CAMERA, AUDIO};
        UnityInterface.requestPermission(activity, permissions);
        // requestPermission uses request code 999; only results carrying that code reach Unity, as
        // the next test shows.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(999, permissions, new int[] {0, -1});

        // Results are paired with their permissions in order and joined with |. CAMERA 0 and
        // RECORD_AUDIO -1 become two JSON objects in one AndroidPermissionCallback message.
        assertEquals("[AndroidBuddy.AndroidPermissionCallback: "
                + "{\"Permission\":\"android.permission.CAMERA\",\"RawStatus\":0}|"
                + "{\"Permission\":\"android.permission.RECORD_AUDIO\",\"RawStatus\":-1}]",
                unityMessages().toString());
    }

    @Test
    public void otherRequestCodeSendsUnityNothing() {
        activity.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {0});
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void advertisingIdStaysNullWithoutPlayServices() throws InterruptedException {
        // The failure is logged some time after launch, so the test scans the whole log every 50
        // ms, up to 100 times or about 5 s.
        boolean logged = false;
        for (int i = 0; i < 100 && !logged; i++) {
            Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                // |= keeps logged true once any line matches, and the null check skips entries
                // that have no message.
                logged |= item.msg != null && item.msg.startsWith("GAID retrieval failed");
            }
        }
        assertTrue(logged);
        assertNull(UnityInterface.getGoogleAdId());
    }

    @Test
    public void unityMessageGoesToAndroidBuddyObject() {
        UnityInterface.sendUnityMessage("OnReady", "yes");
        assertEquals("[AndroidBuddy.OnReady: yes]", unityMessages().toString());
    }

    @Test
    public void appSettingsOpenInOwnTask() {
        UnityInterface.gotoAppSettings(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.teldanex.worldatwar", started.getDataString());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        // Masking with the three flags checks that each one is set while ignoring any other bits.
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void toastShowsMessage() {
        UnityInterface.showToast(activity, "Saved", Toast.LENGTH_LONG);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    private Notification scheduleAndFire(String title, String message, int delaySeconds) {
        // The time is taken before scheduling, so the trigger must be at least this plus the
        // delay. 1000L keeps the product in long arithmetic, so 60 s gives 60000 ms.
        long before = System.currentTimeMillis();
        UnityInterface.scheduleLocalNotification(activity, title, message, delaySeconds);
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + delaySeconds * 1000L);
        // Firing runs the receiver, and idling the main looper lets it post before the list is
        // read; exactly one notification must exist.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void localNotificationIsPostedWhenAlarmFires() {
        Notification n = scheduleAndFire("Base attacked", "Your base is under attack, defend it now!", 60);

        assertEquals("Base attacked", n.extras.getString(Notification.EXTRA_TITLE));
        // The expected text keeps the first 30 characters of the 41-character message and adds
        // ..., while the 14-character message in the next test stays whole.
        assertEquals("Your base is under attack, def...", n.extras.getString(Notification.EXTRA_TEXT));
        // With no custom names set, the test expects the app icon, the default notification sound,
        // and a tap that reopens AndroidBuddyActivity.
        assertEquals(R.drawable.app_icon, n.icon);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AndroidBuddyActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void customIconAndSoundNamesAreUsed() {
        UnityInterface.setCustomIconResourceNamme("no_such_icon");
        UnityInterface.setCustomSoundResourceNamme("alert");
        Notification n = scheduleAndFire("Ready", "Troops trained", 1);

        assertEquals("Troops trained", n.extras.getString(Notification.EXTRA_TEXT));
        // An icon name that matches no drawable leaves icon 0, while the sound name becomes an
        // android.resource URI under the app's package.
        assertEquals(0, n.icon);
        assertTrue(n.sound.toString().startsWith("android.resource://com.teldanex.worldatwar/"));
    }

    @Test
    public void broadcastOfAnotherTypeOrWithoutExtrasPostsNothing() {
        // Three broadcasts go straight to the receiver: one with a different notif type, one with
        // no extras at all, and one with a title but no message. None may post anything.
        Intent intent = new Intent(activity, AndroidBuddyReceiver.class)
                .putExtra("androidbuddy_notif_type", "remote")
                .putExtra("title", "t").putExtra("message", "m");
        activity.sendBroadcast(intent);
        activity.sendBroadcast(new Intent(activity, AndroidBuddyReceiver.class));
        activity.sendBroadcast(new Intent(activity, AndroidBuddyReceiver.class).putExtra("title", "t"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }
}
