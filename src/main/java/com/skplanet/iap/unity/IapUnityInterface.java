/*
 * InitPlugin is the only call that answers directly, with a boolean; the tests read the other
 * calls' outcomes from Unity messages.
 */
package com.skplanet.iap.unity;

/**
 * The calls that the game's Unity scripts make on IapManager.
 */
public interface IapUnityInterface {

	boolean InitPlugin(boolean isDebug);

	void PaymentRequest(String productId, String productName, String price, String currency);

	void CommandRequest(String userkey, String command, String productId, int count);

	void requestReceiptVerify(String appId, String txid, String signedData);
}
