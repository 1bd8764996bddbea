/*
 * Drives the plug-in through callNIAPNativeExtension and checks the replies Unity would get by
 * reading the Unity log. Tests either leave the store app uninstalled, which brings up the install
 * dialog, or install its package first so INITIAP succeeds. The paid-purchase test then lets the
 * helper accept payment and follows one purchase from payment to consumption.
 */
package com.garrobex.naveriap;

import static com.zenlafen.androidbuddy.AndroidBuddyTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.zenlafen.androidbuddy.AndroidBuddyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NaverExtensionTest {

    private static final String INIT = "{\"invokeMethod\":\"INITIAP\",\"publicKey\":\"key\"}";

    private Activity activity;

    @Before
    public void launch() {
        // The activity is built before instance() runs, and every test starts from a new one.
        activity = Robolectric.buildActivity(AndroidBuddyActivity.class).setup().get();
        NaverExtension.instance();
    }

    /**
     * Installing this package name is what makes INITIAP take the success path instead of showing
     * the install dialog, as the asserts below show.
     */
    private void initWithStoreApp() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.nhn.android.appstore";
        shadowOf(activity.getPackageManager()).installPackage(store);
        NaverExtension.callNIAPNativeExtension(INIT);
    }

    /**
     * Unity messages are logged as GameObject.method: payload, so once the prefix is checked the
     * rest parses as JSON. For example, NIAPUnityPlugin.OnNIAPFail:
     * {"invokeMethod":...,"errorType":"PAYMENT_NOT_COMPLETED"}. An empty log throws on index -1.
     */
    private static JSONObject lastReply(String method) throws Exception {
        String last = unityMessages().get(unityMessages().size() - 1);
        String prefix = "NIAPUnityPlugin." + method + ": ";
        assertTrue(last, last.startsWith(prefix));
        return new JSONObject(last.substring(prefix.length()));
    }

    /**
     * Only the newest message is checked, so each call's own reply must be the last one logged.
     */
    private static JSONObject call(String json, String method) throws Exception {
        NaverExtension.callNIAPNativeExtension(json);
        return lastReply(method);
    }

    /**
     * Runs INITIAP without the store app and expects the install dialog's texts, then presses OK.
     * It idles the main looper so the click's work runs before the started activity is read. It
     * returns the page that activity was asked to view.
     */
    private String okOpens() {
        NaverExtension.callNIAPNativeExtension(INIT);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_need_installment_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.dialog_need_installment_cont), shadowOf(dialog).getMessage());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.dialog_ok), ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void initWithoutStoreAppAsksToInstallIt() {
        // With no app resolving the store page, OK opens the market page. Once a browser is
        // registered for exactly that VIEW intent, OK opens the store page itself, the choice
        // isNStoreSupported makes.
        assertEquals("market://details?id=com.nhn.android.search", okOpens());

        String storePage = "https://m.nstore.naver.com/appstore/web/download.nhn";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)), browser);
        assertEquals(storePage, okOpens());
    }

    @Test
    public void initWithStoreAppSucceedsAndNothingIsPaid() throws Exception {
        initWithStoreApp();
        // No dialog and one exact log line, both spaces included, mark a successful init.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("niapHelper initialize  Success", ShadowLog.getLogsForTag("NIAP_UNITY").get(0).msg);

        // With nothing paid, the payment fails, the list is an empty array, and consuming an
        // unknown paymentId fails; developerPayload is left out because it is optional.
        String pay = "{\"invokeMethod\":\"REQUEST_PAYMENT\",\"productCode\":\"gold_100\"}";
        assertEquals("PAYMENT_NOT_COMPLETED", call(pay, "OnNIAPFail").getString("errorType"));
        assertEquals("[]", call("{\"invokeMethod\":\"GET_PURCHASES\"}", "OnNIAPSuccess").getJSONArray("result").toString());
        String consume = "{\"invokeMethod\":\"CONSUME_PURCHASE\",\"paymentId\":\"p1\"}";
        assertEquals("PURCHASE_NOT_FOUND", call(consume, "OnNIAPFail").getString("errorType"));
    }

    @Test
    public void paidPurchaseIsHeldUntilConsumed() throws Exception {
        initWithStoreApp();
        // markPaid needs the helper stored by INITIAP above; after it, this product's payment
        // succeeds.
        NIAPUnityPluginActivity.niapHelper.markPaid("gold_100");

        JSONObject purchase = call("{\"invokeMethod\":\"REQUEST_PAYMENT\",\"productCode\":\"gold_100\","
                + "\"developerPayload\":\"user-7\"}", "OnNIAPSuccess").getJSONObject("result");
        // The purchase echoes productCode and developerPayload. Its generated paymentId is then
        // followed through the list, the consume reply and the list that is now empty.
        assertEquals("gold_100", purchase.getString("productCode"));
        assertEquals("user-7", purchase.getString("developerPayload"));
        String paymentId = purchase.getString("paymentId");
        String list = "{\"invokeMethod\":\"GET_PURCHASES\"}";
        assertEquals(paymentId, call(list, "OnNIAPSuccess").getJSONArray("result").getJSONObject(0).getString("paymentId"));

        String consume = "{\"invokeMethod\":\"CONSUME_PURCHASE\",\"paymentId\":\"" + paymentId + "\"}";
        assertEquals(paymentId, call(consume, "OnNIAPSuccess").getJSONObject("result").getString("paymentId"));
        assertEquals(0, call(list, "OnNIAPSuccess").getJSONArray("result").length());
    }

    @Test
    public void badRequestsAreOnlyLogged() {
        initWithStoreApp();
        // Three different failures: unparsable JSON, REQUEST_PAYMENT without the required
        // productCode, and a name findBy does not know. Each is logged once and none reaches
        // Unity.
        NaverExtension.callNIAPNativeExtension("{invokeMethod");
        NaverExtension.callNIAPNativeExtension("{\"invokeMethod\":\"REQUEST_PAYMENT\"}");
        NaverExtension.callNIAPNativeExtension("{\"invokeMethod\":\"REFUND\"}");
        assertTrue(unityMessages().isEmpty());
        assertEquals(3, ShadowLog.getLogsForTag("IAPUnityPlugin").size());
    }

    @Test
    public void showMessageShowsToast() {
        // INITIAP without the store app still leaves showMessage able to show a toast.
        NaverExtension.callNIAPNativeExtension(INIT);
        NaverExtension.showMessage("Purchase restored");
        assertEquals("Purchase restored", ShadowToast.getTextOfLatestToast());
    }
}
