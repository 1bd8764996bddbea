/*
 * Stand-in for a purchase held by the Naver store (a billing service, not rebuilt here): only
 * what the plug-in reads of it.
 */
package com.naver.android.appstore.iap;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Purchase {

    final String paymentId;
    private final String json;

    Purchase(String paymentId, String productCode, String developerPayload) {
        this.paymentId = paymentId;
        Map<String, Object> fields = new HashMap<>();
        fields.put("paymentId", paymentId);
        fields.put("productCode", productCode);
        fields.put("developerPayload", developerPayload);
        fields.put("purchaseTime", System.currentTimeMillis());
        json = new JSONObject(fields).toString();
    }

    public String getOriginalPurchaseAsJsonText() {
        return json;
    }
}
