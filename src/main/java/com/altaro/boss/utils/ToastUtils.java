/*
 * Shows short toasts through the application context, keeping one current Toast and the text it
 * last showed. Repeating the same message reuses that Toast by resetting its text and duration. A
 * new message creates a fresh Toast.
 */
package com.altaro.boss.utils;

import android.content.Context;
import android.widget.Toast;

import com.altaro.boss.App;

public class ToastUtils {
    private static String lastMessage;

    private static Toast toast;

    /**
     * The resource is resolved to a string for the comparison, so a resource and a literal with
     * equal text take the reuse path.
     */
    public static void showResId(int resId) {
        Context context = App.getAppContext();
        if (toast != null) {
            if (context.getString(resId).equals(lastMessage)) {
                toast.setText(context.getString(resId));
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                lastMessage = context.getString(resId);
                toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
            }
        } else {
            lastMessage = context.getString(resId);
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * A null text shows nothing and leaves the stored Toast and message unchanged.
     */
    public static void showText(String text) {
        if (text != null) {
            Context context = App.getAppContext();
            if (toast != null) {
                if (text.equals(lastMessage)) {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);

                } else {
                    lastMessage = text;
                    toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

                }
            } else {
                lastMessage = text;
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            }

            toast.show();
        }
    }

}
