/*
 * One test walks through three sections in order: AndroidBuddy, the NIAP plug-in, then IapManager,
 * printing each call before making it. After each step report() prints only new output. It uses
 * counters for Unity log lines, toasts and notifications, and it consumes started activities, so
 * each printout shows just what that step caused. Nothing is asserted, so the run succeeds unless
 * a call throws.
 */
package com.teldanex.worldatwar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.Toast;

import com.garrobex.naveriap.NaverExtension;
import com.skplanet.iap.unity.IapManager;
import com.zenlafen.androidbuddy.AndroidBuddyActivity;
import com.zenlafen.androidbuddy.UnityInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The start: plays the hosts' part. Android (Robolectric) starts the app's launch activity, then
 * the game's Unity scripts make their calls with a few values; it prints what reaches Unity and
 * what the device shows. Run with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private AndroidBuddyActivity activity;
    /**
     * Counts of Unity log lines, toasts and notifications already printed; report() moves them
     * forward.
     */
    private int unitySeen, toastsSeen, notificationsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is built with the package manager's launch intent, so it starts with the
        // same intent a launch on a device would carry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(AndroidBuddyActivity.class, launch).setup().get();
        System.out.println("Launched " + launch.getComponent().getClassName());

        String camera = Manifest.permission.CAMERA;
        System.out.println("\n== AndroidBuddy");
        System.out.println("checkSelfPermission(CAMERA) = " + UnityInterface.checkSelfPermission(activity, camera));
        System.out.println("getPermissionStatus(CAMERA) = " + UnityInterface.getPermissionStatus(activity, camera));
        UnityInterface.requestPermission(activity, new String[] {camera});
        // The player grants it, and Android hands the result back to the activity.
        shadowOf(app).grantPermissions(camera);
        // The request code Robolectric recorded is passed back with the status that is now
        // granted, as a real permission callback would be, so Unity gets
        // AndroidPermissionCallback.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {camera}, new int[] {UnityInterface.checkSelfPermission(activity, camera)});
        // The AndroidBuddy test expects this id to stay null without Play services.
        System.out.println("getGoogleAdId() = " + UnityInterface.getGoogleAdId());
        UnityInterface.sendUnityMessage("OnNativeReady", "ready");
        UnityInterface.gotoAppSettings(activity);
        UnityInterface.showToast(activity, "Welcome back, commander", Toast.LENGTH_SHORT);
        // Scheduled five seconds out; fireAlarms fires it at once instead of waiting.
        UnityInterface.scheduleLocalNotification(activity, "Base attacked",
                "Your base is under attack, defend it now!", 5);
        fireAlarms();
        report();

        System.out.println("\n== Naver in-app purchase");
        NaverExtension.instance();
        // Without the store app, INITIAP shows the install dialog, and pressing OK starts a view
        // of the market page, which report() then prints.
        naver("{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"example-public-key\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        report();
        PackageInfo store = new PackageInfo();
        store.packageName = "com.nhn.android.appstore";
        // Installing the store app's package lets the second INITIAP succeed and store the helper
        // that the later calls use.
        shadowOf(app.getPackageManager()).installPackage(store);
        System.out.println("(Naver store app installed)");
        naver("{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"example-public-key\"}");
        System.out.println(ShadowLog.getLogsForTag("NIAP_UNITY").get(0).msg);
        // As in NaverExtensionTest, with nothing paid the payment fails, the list is empty and the
        // unknown paymentId fails. The cut-off JSON sends nothing to Unity and is only logged.
        naver("{\"invokeMethod\":\"REQUEST_PAYMENT\",\"productCode\":\"gold_100\",\"developerPayload\":\"user-7\"}");
        naver("{\"invokeMethod\":\"GET_PURCHASES\"}");
        naver("{\"invokeMethod\":\"CONSUME_PURCHASE\",\"paymentId\":\"unknown\"}");
        naver("{\"invokeMethod\":");
        System.out.println(ShadowLog.getLogsForTag("IAPUnityPlugin").get(0).msg);
        NaverExtension.showMessage("Thank you for your purchase");
        report();

        System.out.println("\n== SK planet in-app purchase");
        IapManager iap = new IapManager(activity, "OA00012345");
        // This payment is unpaid, so it answers under PaymentResponse with a failure text, as
        // IapManagerTest expects.
        System.out.println("InitPlugin(true) = " + iap.InitPlugin(true));
        System.out.println("PaymentRequest(0910012345, Gold 100, 1100, KRW)");
        iap.PaymentRequest("0910012345", "Gold 100", "1100", "KRW");
        report();
        System.out.println("CommandRequest(user-7, request_purchase_history, 0910012345, 1)");
        iap.CommandRequest("user-7", "request_purchase_history", "0910012345", 1);
        report();
        System.out.println("requestReceiptVerify(OA00012345, TX0001, c2lnbmVk)");
        iap.requestReceiptVerify("OA00012345", "TX0001", "c2lnbmVk");
        report();
    }

    /**
     * Prints the request, passes it to the plug-in, then reports what it caused.
     */
    private void naver(String json) {
        System.out.println("callNIAPNativeExtension(" + json + ")");
        NaverExtension.callNIAPNativeExtension(json);
        report();
    }

    /**
     * Fires every scheduled alarm in turn. The delay shown uses integer division, so 4999 ms
     * prints as 4 s.
     */
    private void fireAlarms() {
        ShadowAlarmManager alarms =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm;
        while ((alarm = alarms.peekNextScheduledAlarm()) != null) {
            System.out.println("Alarm in " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s, fired");
            alarms.fireAlarm(alarm);
        }
    }

    /** Prints what reached Unity and what the device showed since the last report. */
    private void report() {
        // Idling first lets queued messages, clicks and broadcasts finish before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) System.out.println("Unity <- " + unity.get(unitySeen).msg);
        // Only the latest toast's text is printed, so when two toasts come between reports only
        // the second shows.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // later reports see only new starts.
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) System.out.println("Started: " + started.getAction() + " " + started.getDataString());
        List<Notification> posted = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Notifications are read from index notificationsSeen onward, so each one is printed once.
        for (; notificationsSeen < posted.size(); notificationsSeen++) {
            Notification n = posted.get(notificationsSeen);
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
