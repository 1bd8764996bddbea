/*
 * Stand-in for the Naver store's in-app purchase errors (a billing service, not rebuilt here):
 * the errors that the NIAPHelper stand-in gives.
 */
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE, PAYMENT_NOT_COMPLETED, PURCHASE_NOT_FOUND
}
