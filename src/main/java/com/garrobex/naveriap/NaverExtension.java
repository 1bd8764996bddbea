/*
 * Bridges messages from Unity into the Naver in-app purchase helper. Unity passes a JSON string to
 * callNIAPNativeExtension: an INITIAP request builds and initializes a shared NIAPHelper from the
 * given public key, and any other request is forwarded to NIAPUnityPluginUtil along with that
 * helper. The helper lives in a static field of NIAPUnityPluginActivity, so initialization must
 * come before any other request.
 */
package com.garrobex.naveriap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.garrobex.naveriap.common.CommonUtil;
import com.garrobex.naveriap.common.UnityPluginIAPConstant;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverExtension
{
	/**
	 * Created lazily by instance(). The static methods read it directly, so instance() must run
	 * before callNIAPNativeExtension or showMessage.
	 */
	private static NaverExtension m_instance = null;
	/**
	 * Refreshed from UnityPlayer.currentActivity on every dispatch. showMessage reads it.
	 */
	Activity activity;

	private NaverExtension() {}

	public static NaverExtension instance()
	{
		if(m_instance == null)
			m_instance = new NaverExtension();
		return m_instance;
	}
	public static void callNIAPNativeExtension(String param) {
		m_instance.activity = UnityPlayer.currentActivity;
		try {
			JSONObject jsonObject = new JSONObject(param);
			// A missing "invokeMethod" key makes getString throw JSONException, which is only
			// logged below.
			UnityPluginIAPConstant.InvokeMethod invokeMethod = UnityPluginIAPConstant.InvokeMethod.findBy(jsonObject.getString("invokeMethod"));
			if (invokeMethod == UnityPluginIAPConstant.InvokeMethod.INITIAP) {
				String publicKey = jsonObject.getString("publicKey");
				initialize(publicKey);
			} else {
				// The whole JSON string is passed on unchanged, so the utility can read its own
				// fields.
				NIAPUnityPluginUtil.runIAPRequestedMethod(param, m_instance.activity, NIAPUnityPluginActivity.niapHelper);
			}
		} catch (JSONException e) {
			Log.e("IAPUnityPlugin", "IAP unknown error : " + e);
		}
	}
			
	public static void initialize(String publicKey) {
		final Activity currentActivity = UnityPlayer.currentActivity;

		// Each INITIAP call replaces the shared helper.
		NIAPUnityPluginActivity.niapHelper = new NIAPHelper(currentActivity, publicKey);
		NIAPUnityPluginActivity.niapHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() {

			@Override
			public void onFail(NIAPHelperErrorType niapHelperErrorType) {
				// Only this error type shows a dialog. Other failures are not handled here.
				if(niapHelperErrorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE){
					currentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							new AlertDialog.Builder(currentActivity)
									.setTitle(R.string.dialog_need_installment_title)
									.setMessage(R.string.dialog_need_installment_cont)
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(CommonUtil.isNStoreSupported(currentActivity)) {
												CommonUtil.goAppStoreDownloadPage(currentActivity);
											}else{
												CommonUtil.goNaverAppDownloadPage(currentActivity);
											}
										}
									}).show();
						}
					});
				}
			}

			@Override
			public void onSuccess() {
				Log.i("NIAP_UNITY", "niapHelper initialize  Success");
			}
		});
	}
	public static void showMessage(final String message)
	{
        // Toasts must be created on the UI thread, but calls from Unity may arrive on another
        // thread.
        m_instance.activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(m_instance.activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });		
	}
}
