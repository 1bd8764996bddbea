/*
 * Packs five strings into one Gson object and returns compact JSON; price stays a JSON string, so
 * "1100" is not turned into a number.
 */
package com.skplanet.iap.unity;

import com.google.gson.JsonObject;

/**
 * Builds the JSON payment request that the plug-in reads.
 */
public class PaymentRequestUtil {

	public String makePaymentRequest(String productId, String productName, String price, String currency, String tid) {
		JsonObject request = new JsonObject();
		request.addProperty("productId", productId);
		request.addProperty("productName", productName);
		request.addProperty("price", price);
		request.addProperty("currency", currency);
		request.addProperty("tid", tid);
		return request.toString();
	}
}
