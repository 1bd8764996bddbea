/*
 * Connects a Unity-facing purchase interface to the IapPlugin billing SDK. Each request string is
 * built by a helper, then sent through the plugin on the activity's UI thread. Outcomes are posted
 * as coded messages to a RequestHandler on the main looper: 100 and 0 for payments, 200 and 1 for
 * commands, 300 for receipt data. InitPlugin must have run, and its UI-thread task must have
 * finished, before either request method is called, because both dereference mPlugin.
 */
package com.skplanet.iap.unity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.JsonObject;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

public class IapManager implements IapUnityInterface {

	// Debug
	private static boolean IS_DEBUG = false;

	private IapPlugin mPlugin = null;
	private Activity mActivity = null;
	private String appId =null;
	private Handler requestHandler;
	/**
	 * The request strings are kept in static fields and read back inside the UI-thread runnable,
	 * not passed to it.
	 */
	private static String paymentParam;
	private static String queryParam;
	private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
	private PaymentRequestUtil mPaymentRequestUtil = new PaymentRequestUtil();

	public IapManager(Activity context, String appId) {
		mActivity = context;
		// Bound to the main looper, so messages are handled on the main thread whichever thread
		// the SDK callbacks use.
		requestHandler = new RequestHandler(mActivity.getMainLooper());
		this.appId = appId;
	}

	@Override
	public boolean InitPlugin(boolean isDebug) {
		// Returns false without creating a plugin when no app id or activity is held.
		if (appId == null) return false;
		if (mActivity == null) return false;

		IS_DEBUG = isDebug;
		// The plugin is created only once and asynchronously, so true can be returned while
		// mPlugin is still null.
		if (mPlugin == null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String mode = IS_DEBUG ? "development" : "release";
					mPlugin = IapPlugin.getPlugin(mActivity, mode);
				}
			});
		}

		return true;
	}

	@Override
	public void PaymentRequest(String productId, String productName, String price, String currency) {
		paymentParam = mPaymentRequestUtil.makePaymentRequest(productId, productName, price, currency, "");

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The returned Bundle only reports whether the request was accepted; the purchase
				// result arrives later through the callback.
				Bundle result = mPlugin.sendPaymentRequest(paymentParam, new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse response) {
						if (response == null || response.getContentLength() <= 0) {
							requestHandler.obtainMessage(100, "onResponse() response data is null").sendToTarget();
							return;
						}

						// 응답 내용을 Response 객체로 변환합니다.
						Response statusdata = ConverterFactory.getConverter().fromJson(response.getContentToString());
						if (statusdata == null) {
							requestHandler.obtainMessage(100, "onResponse() invalid response data").sendToTarget();
							return;
						}
						// Only result code "0000" counts as success; any other code posts a
						// generic failure and skips receipt handling.
						if (!statusdata.result.code.equals("0000")){
							requestHandler.obtainMessage(100, "Failed to request to purchase a item").sendToTarget();
							return;
						}
						requestHandler.obtainMessage(100, "Payment request success!!").sendToTarget();

						// On success, the transaction id and receipt go straight on to
						// requestReceiptVerify, which posts a second message.
						requestReceiptVerify(appId, statusdata.result.txid, statusdata.result.receipt);
					}

					@Override
					public void onError(String reqId,String errorCode, String errorMessage) {
						// SDK errors are packed as JSON with reqid, errcode and errmsg keys so the
						// receiver can parse them.
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("reqid",reqId);
						jsonObject.addProperty("errcode", errorCode);
						jsonObject.addProperty("errmsg", errorMessage);

						requestHandler.obtainMessage(100, jsonObject.toString()).sendToTarget();
					}
				});

				// A null Bundle or an empty "req.id" means the SDK did not accept the request;
				// this posts code 0, not 100.
				if (result == null) {
					requestHandler.obtainMessage(0, "Payment request was failure.").sendToTarget();
					return;
				}

				String reqId = result.getString("req.id");
				if (reqId == null || reqId.length() == 0) {
					requestHandler.obtainMessage(0, "Payment request was failure.").sendToTarget();
				}
			}
		});// end of mActivity.runOnUiThread
	} //end of PaymentRequest

	@Override
	public void CommandRequest( String userkey,  String command,  String productId, int count) {

		queryParam = mCommandRequestUtil.makeCommandRequest(userkey, command, productId, count);

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Bundle requestResult = mPlugin.sendCommandRequest(queryParam, new IapPlugin.RequestCallback() {

					@Override
					public void onResponse(IapResponse response) {
						// An empty response ends here without posting anything, unlike the payment
						// path.
						if (response == null || response.getContentLength() == 0) {
							return;
						}

						// 응답 내용을 Response 객체로 변환합니다.
						Response statusdata = ConverterFactory.getConverter().fromJson(response.getContentToString());

						StringBuffer buffer = new StringBuffer();
						buffer.append("onResponse() \n");
						buffer.append("From:" + response.getContentToString() + "\n");

						buffer.append("To:" + statusdata.toString());


						// The raw response text is posted with code 200, not the parsed Response.
						requestHandler.obtainMessage(200, response.getContentToString()).sendToTarget();
					}

					@Override
					public void onError(String reqId,String errorCode, String errorMessage) {
						requestHandler.obtainMessage(200, "onError() identifier:" + reqId + " code:" + errorCode + " msg:" + errorMessage).sendToTarget();
					}
				});

				// Rejection of a command request posts code 1, with distinct texts for a null
				// Bundle and a missing id.
				if (requestResult == null) {
					requestHandler.obtainMessage(1, "1Query request was failure.").sendToTarget();
					return;
				}

				String reqId = requestResult.getString("req.id");
				if (reqId == null || reqId.length() == 0) {
					requestHandler.obtainMessage(1, "2Query request was failure.").sendToTarget();
				}
			}
		});// end of mActivity.runOnUiThread
	}

	@Override
	public void requestReceiptVerify(String appId, String txid, String signedData) {
		// No verification is performed here; the three values are packaged as JSON and posted with
		// code 300.
		JsonObject resultJson = new JsonObject();
		resultJson.addProperty("appid", appId);
		resultJson.addProperty("txid", txid);
		resultJson.addProperty("signdata", signedData);

		requestHandler.obtainMessage(300, resultJson.toString()).sendToTarget();
	}
}
