/*
 * Wraps two fixed pages in ACTION_VIEW intents. One check asks the package manager whether any
 * activity resolves the store page. Two launchers start one page or the other from the given
 * activity.
 */
package com.garrobex.naveriap.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The store pages that the install-or-update dialog opens.
 */
public class CommonUtil {

	private static final Uri NSTORE_DOWNLOAD_PAGE = Uri.parse("https://m.nstore.naver.com/appstore/web/download.nhn");
	private static final Uri NAVER_APP_PAGE = Uri.parse("market://details?id=com.nhn.android.search");

	/** Whether an app on this device opens the Naver store's download page. */
	public static boolean isNStoreSupported(Activity activity) {
		return view(NSTORE_DOWNLOAD_PAGE).resolveActivity(activity.getPackageManager()) != null;
	}

	/**
	 * Nothing here checks that a handler exists; callers can ask isNStoreSupported first.
	 */
	public static void goAppStoreDownloadPage(Activity activity) {
		activity.startActivity(view(NSTORE_DOWNLOAD_PAGE));
	}

	public static void goNaverAppDownloadPage(Activity activity) {
		activity.startActivity(view(NAVER_APP_PAGE));
	}

	private static Intent view(Uri page) {
		return new Intent(Intent.ACTION_VIEW, page);
	}
}
