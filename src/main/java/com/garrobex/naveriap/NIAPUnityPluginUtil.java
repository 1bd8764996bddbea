/*
 * Parses one JSON request, turns its invokeMethod string into an enum constant, and calls the
 * matching method on the helper it is given. Every answer comes back through a listener that
 * closes over that constant. This lets sendSuccess and sendFail tag each reply with the call that
 * caused it. Each reply reaches Unity as one JSON string, either {invokeMethod, result} or
 * {invokeMethod, errorType}.
 */
package com.garrobex.naveriap;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.naveriap.common.UnityPluginIAPConstant;
import com.garrobex.naveriap.common.UnityPluginIAPConstant.InvokeMethod;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the purchase calls that Unity sends after INITIAP on the shared helper, and sends each
 * result, or the helper's error, back to Unity.
 */
public class NIAPUnityPluginUtil
{
	/**
	 * Malformed JSON throws JSONException out of here before any helper call, and so does a
	 * missing invokeMethod, productCode or paymentId. Unity gets no reply for any of these.
	 */
	public static void runIAPRequestedMethod(String param, Activity activity, NIAPHelper helper) throws JSONException {
		JSONObject jsonObject = new JSONObject(param);
		final InvokeMethod invokeMethod = InvokeMethod.findBy(jsonObject.getString("invokeMethod"));
		if (invokeMethod == null) {
			Log.e("IAPUnityPlugin", "IAP unknown invokeMethod : " + param);
			return;
		}
		NIAPHelper.PurchaseListener purchaseListener = new NIAPHelper.PurchaseListener() {
			@Override
			public void onSuccess(Purchase purchase) {
				sendSuccess(invokeMethod, purchase.getOriginalPurchaseAsJsonText());
			}

			@Override
			public void onFail(NIAPHelperErrorType niapHelperErrorType) {
				sendFail(invokeMethod, niapHelperErrorType);
			}
		};
		// INITIAP has no case here, so a request naming it matches nothing and sends nothing.
		switch (invokeMethod) {
			case REQUEST_PAYMENT:
				// optString gives an empty string when developerPayload is absent, so the payload
				// is optional while productCode is required.
				helper.requestPayment(activity, jsonObject.getString("productCode"), jsonObject.optString("developerPayload"), purchaseListener);
				break;
			case GET_PURCHASES:
				helper.getPurchases(new NIAPHelper.GetPurchasesListener() {
					@Override
					public void onSuccess(List<Purchase> purchases) {
						List<String> purchaseJsons = new ArrayList<>();
						for (Purchase purchase : purchases) purchaseJsons.add(purchase.getOriginalPurchaseAsJsonText());
						// Each purchase's own JSON text is joined raw into an array: no purchases
						// gives [], and two give [{...},{...}].
						sendSuccess(invokeMethod, "[" + TextUtils.join(",", purchaseJsons) + "]");
					}
				});
				break;
			case CONSUME_PURCHASE:
				helper.consumeAsync(jsonObject.getString("paymentId"), purchaseListener);
				break;
		}
	}

	/**
	 * resultJson is spliced in unquoted, so it must already be valid JSON; the enum's name fills
	 * invokeMethod.
	 */
	private static void sendSuccess(InvokeMethod invokeMethod, String resultJson) {
		UnityPlayer.UnitySendMessage(UnityPluginIAPConstant.UNITY_GAME_OBJECT, UnityPluginIAPConstant.UNITY_SUCCESS_METHOD,
				"{\"invokeMethod\":\"" + invokeMethod + "\",\"result\":" + resultJson + "}");
	}

	private static void sendFail(InvokeMethod invokeMethod, NIAPHelperErrorType niapHelperErrorType) {
		UnityPlayer.UnitySendMessage(UnityPluginIAPConstant.UNITY_GAME_OBJECT, UnityPluginIAPConstant.UNITY_FAIL_METHOD,
				"{\"invokeMethod\":\"" + invokeMethod + "\",\"errorType\":\"" + niapHelperErrorType + "\"}");
	}
}
