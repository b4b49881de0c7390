package com.altaro.boss.api.callback;

public abstract class PaymentCallback {
    /**
     * Three booleans are positional, so a swapped call compiles; grade is an int.
     */
    public abstract void onPaymentLoaded(boolean isVip, boolean isPerson, boolean isEnterprise,
                                     int grade, String message);
    public abstract void onFailure(String s);
}
