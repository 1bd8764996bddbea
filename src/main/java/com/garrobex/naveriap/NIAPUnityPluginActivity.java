/*
 * Java leaves this static field null until something assigns it, so any read made before INITIAP
 * gets null.
 */
package com.garrobex.naveriap;

import com.naver.android.appstore.iap.NIAPHelper;

/**
 * Holds the helper shared between Unity's calls: INITIAP sets it, every other call reads it.
 */
public class NIAPUnityPluginActivity {

	public static NIAPHelper niapHelper;
}
