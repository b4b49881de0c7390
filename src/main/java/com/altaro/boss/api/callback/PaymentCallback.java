package com.altaro.boss.api.callback;

public abstract class PaymentCallback {
    /**
     * Three booleans are positional, so a swapped call compiles; isFirstTransaction is an int.
     */
    public abstract void onPaymentLoaded(boolean hasPaymentInfo, boolean isReturning, boolean isNewCustomer,
                                     int isFirstTransaction, String message);
    public abstract void onFailure(String s);
}
