/*
 * Abstract callback that passes two positional strings, first then second, or a failure string.
 */
package com.altaro.boss.api.callback;

public abstract class CategoryCallback {
    public abstract void onCategoryPair(String first, String second);
    public abstract void onFailure(String error);
}
