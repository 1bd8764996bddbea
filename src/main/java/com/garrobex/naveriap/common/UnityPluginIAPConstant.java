/*
 * Holds the GameObject and method names that replies go to, and an enum whose constant names are
 * the exact strings Unity puts in invokeMethod.
 */
package com.garrobex.naveriap.common;

/**
 * The names shared with the Unity side: the calls Unity sends, and where replies reach it.
 */
public class UnityPluginIAPConstant {

	/** The GameObject of the Unity scene that receives the replies. */
	public static final String UNITY_GAME_OBJECT = "NIAPUnityPlugin";
	/** Its method for a result, and its method for the helper's error. */
	public static final String UNITY_SUCCESS_METHOD = "OnNIAPSuccess";
	public static final String UNITY_FAIL_METHOD = "OnNIAPFail";

	public enum InvokeMethod {
		INITIAP, REQUEST_PAYMENT, GET_PURCHASES, CONSUME_PURCHASE;

		/** The constant for the name Unity sends, or null for a name it doesn't know. */
		public static InvokeMethod findBy(String name) {
			// The match is exact and case-sensitive. Unlike valueOf, an unknown or null name
			// returns null instead of throwing.
			for (InvokeMethod invokeMethod : values()) {
				if (invokeMethod.name().equals(name)) return invokeMethod;
			}
			return null;
		}
	}
}
