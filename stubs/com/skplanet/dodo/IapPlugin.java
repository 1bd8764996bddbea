/*
 * Stand-in for SK planet's billing plug-in, a billing service that is not rebuilt here: only the
 * members the game calls. It reads the JSON request, answers it through the callback on the main
 * looper, and answers unpaid: no payment succeeds, and a command finds no purchase, unless a
 * test's own call to markPaid says that the user pays for a product.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class IapPlugin {

    private static final Set<String> paidProducts = new HashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** For tests only: the user pays at the next payment request for this product. */
    public static void markPaid(String productId) {
        paidProducts.add(productId);
    }

    public Bundle sendPaymentRequest(String request, RequestCallback callback) {
        JsonObject payment = read(request);
        if (payment == null) return null;
        String productId = payment.get("productId").getAsString();
        JsonObject result = new JsonObject();
        if (paidProducts.remove(productId)) {
            String txid = "TX" + UUID.randomUUID().toString().replace("-", "");
            result.addProperty("code", "0000");
            result.addProperty("message", "Payment completed");
            result.addProperty("txid", txid);
            result.addProperty("receipt", Base64.encodeToString((txid + "|" + request).getBytes(), Base64.NO_WRAP));
        } else {
            result.addProperty("code", "9100");
            result.addProperty("message", "Payment was not completed");
        }
        return answer("payment", result, callback);
    }

    public Bundle sendCommandRequest(String request, RequestCallback callback) {
        JsonObject command = read(request);
        if (command == null) return null;
        JsonObject result = new JsonObject();
        result.addProperty("code", "0000");
        result.addProperty("message", "No purchase");
        result.add("productId", command.get("productId"));
        result.add("purchases", new JsonArray());
        return answer(command.get("command").getAsString(), result, callback);
    }

    /** The request as JSON, or null when it is unreadable or names no product. */
    private static JsonObject read(String request) {
        try {
            JsonObject json = JsonParser.parseString(request).getAsJsonObject();
            return json.get("productId").getAsString().isEmpty() ? null : json;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Bundle answer(String method, JsonObject result, final RequestCallback callback) {
        String reqId = UUID.randomUUID().toString();
        JsonObject response = new JsonObject();
        response.addProperty("identifier", reqId);
        response.addProperty("method", method);
        response.add("result", result);
        final IapResponse iapResponse = new IapResponse(response.toString());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(iapResponse);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("req.id", reqId);
        return bundle;
    }

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String reqId, String errorCode, String errorMessage);
    }
}
