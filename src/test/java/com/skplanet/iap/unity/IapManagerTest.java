/*
 * Checks IapManager end to end against Unity's log. Each test builds a manager for a fixed app id
 * with InitPlugin(true), makes a call or two, then reads every Unity message after the main looper
 * has run. The expected strings pin where each outcome lands. A request that went out answers
 * under PaymentResponse or CommandResponse. A refused request answers under the matching ...Failed
 * method. A paid purchase adds ReceiptVerifyRequest.
 */
package com.skplanet.iap.unity;

import static com.zenlafen.androidbuddy.AndroidBuddyTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.skplanet.dodo.IapPlugin;
import com.zenlafen.androidbuddy.AndroidBuddyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapManagerTest {

    private static final String APP_ID = "OA00012345";
    private static final String PRODUCT = "0910012345";

    private Activity activity;
    private IapManager manager;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AndroidBuddyActivity.class).setup().get();
        manager = new IapManager(activity, APP_ID);
        assertTrue(manager.InitPlugin(true));
    }

    private static List<String> answers() {
        // Idling first runs anything queued on the main looper, so results handed over through it
        // are logged before the read.
        shadowOf(Looper.getMainLooper()).idle();
        return unityMessages();
    }

    @Test
    public void initPluginNeedsAppId() {
        assertFalse(new IapManager(activity, null).InitPlugin(false));
    }

    @Test
    public void unpaidPaymentFails() {
        manager.PaymentRequest(PRODUCT, "Gold 100", "1100", "KRW");
        // An unpaid purchase still counts as a sent request, so its failure text arrives under
        // PaymentResponse, not PaymentRequestFailed.
        assertEquals("[IapManager.PaymentResponse: Failed to request to purchase a item]", answers().toString());
    }

    @Test
    public void paidPaymentSendsReceiptToVerify() {
        // markPaid on the plug-in class lets this product's payment succeed. The success reply is
        // followed by a receipt whose appid is the manager's app id, whose txid begins with TX and
        // whose signdata is not empty.
        IapPlugin.markPaid(PRODUCT);
        manager.PaymentRequest(PRODUCT, "Gold 100", "1100", "KRW");
        List<String> answers = answers();
        assertEquals(2, answers.size());
        assertEquals("IapManager.PaymentResponse: Payment request success!!", answers.get(0));
        String prefix = "IapManager.ReceiptVerifyRequest: ";
        assertTrue(answers.get(1).startsWith(prefix));
        JsonObject receipt = JsonParser.parseString(answers.get(1).substring(prefix.length())).getAsJsonObject();
        assertEquals(APP_ID, receipt.get("appid").getAsString());
        assertTrue(receipt.get("txid").getAsString().startsWith("TX"));
        assertFalse(receipt.get("signdata").getAsString().isEmpty());
    }

    @Test
    public void commandAnswerComesUnder200() {
        manager.CommandRequest("user-7", "request_purchase_history", PRODUCT, 1);
        List<String> answers = answers();
        String prefix = "IapManager.CommandResponse: ";
        assertTrue(answers.get(0).startsWith(prefix));
        JsonObject response = JsonParser.parseString(answers.get(0).substring(prefix.length())).getAsJsonObject();
        assertEquals("request_purchase_history", response.get("method").getAsString());
        assertEquals(PRODUCT, response.getAsJsonObject("result").get("productId").getAsString());
    }

    @Test
    public void refusedRequestsAreReportedAsNotSent() {
        // An empty product id is refused before sending, which gives the two ...Failed messages in
        // call order.
        manager.PaymentRequest("", "Gold 100", "1100", "KRW");
        manager.CommandRequest("user-7", "request_purchase_history", "", 1);
        assertEquals("[IapManager.PaymentRequestFailed: Payment request was failure., "
                + "IapManager.CommandRequestFailed: 1Query request was failure.]", answers().toString());
    }
}
