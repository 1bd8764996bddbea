/*
 * Each Message that arrives on the given looper becomes one UnitySendMessage call on that looper's
 * thread. The message's code picks the receiving method and msg.obj supplies the text.
 */
package com.skplanet.iap.unity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

/**
 * Passes IapManager's results on to Unity, to the method that the message's code chooses.
 */
public class RequestHandler extends Handler {

	/** The GameObject of the Unity scene that receives the results. */
	public static final String UNITY_GAME_OBJECT = "IapManager";

	public RequestHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		String method;
		switch (msg.what) {
			case 0: method = "PaymentRequestFailed"; break;
			case 100: method = "PaymentResponse"; break;
			case 1: method = "CommandRequestFailed"; break;
			case 200: method = "CommandResponse"; break;
			case 300: method = "ReceiptVerifyRequest"; break;
			// Any other code is dropped without a word.
			default: return;
		}
		// msg.obj must be a String or null; any other type throws ClassCastException here.
		UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, method, (String) msg.obj);
	}
}
