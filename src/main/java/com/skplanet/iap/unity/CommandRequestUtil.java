/*
 * Gson's addProperty stores the three strings as JSON strings and count as a number, so count 1
 * becomes "count":1; toString gives compact JSON.
 */
package com.skplanet.iap.unity;

import com.google.gson.JsonObject;

/**
 * Builds the JSON command request that the plug-in reads.
 */
public class CommandRequestUtil {

	public String makeCommandRequest(String userkey, String command, String productId, int count) {
		JsonObject request = new JsonObject();
		request.addProperty("userkey", userkey);
		request.addProperty("command", command);
		request.addProperty("productId", productId);
		request.addProperty("count", count);
		return request.toString();
	}
}
