/*
 * Stand-in for the Naver store's in-app purchase helper, a billing service that is not rebuilt
 * here: only the members the plug-in calls. It answers as a store where nothing is paid:
 * initialize needs the store app on the device, a payment does not complete and no purchase is
 * held, unless a test's own call to markPaid says that the user pays for a product.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class NIAPHelper {

    private static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";

    private final Context context;
    private final Set<String> paidProducts = new HashSet<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public NIAPHelper(Context context, String publicKey) {
        this.context = context;
    }

    public void initialize(OnInitializeFinishedListener listener) {
        try {
            context.getPackageManager().getPackageInfo(APPSTORE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
            return;
        }
        listener.onSuccess();
    }

    /** For tests only: the user pays at the next payment request for this product. */
    public void markPaid(String productCode) {
        paidProducts.add(productCode);
    }

    public void requestPayment(Activity activity, String productCode, String developerPayload, PurchaseListener listener) {
        if (!paidProducts.remove(productCode)) {
            listener.onFail(NIAPHelperErrorType.PAYMENT_NOT_COMPLETED);
            return;
        }
        Purchase purchase = new Purchase(UUID.randomUUID().toString(), productCode, developerPayload);
        purchases.put(purchase.paymentId, purchase);
        listener.onSuccess(purchase);
    }

    public void getPurchases(GetPurchasesListener listener) {
        listener.onSuccess(new ArrayList<>(purchases.values()));
    }

    public void consumeAsync(String paymentId, PurchaseListener listener) {
        Purchase purchase = purchases.remove(paymentId);
        if (purchase == null) {
            listener.onFail(NIAPHelperErrorType.PURCHASE_NOT_FOUND);
        } else {
            listener.onSuccess(purchase);
        }
    }

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType niapHelperErrorType);
    }

    public interface PurchaseListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType niapHelperErrorType);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);
    }
}
