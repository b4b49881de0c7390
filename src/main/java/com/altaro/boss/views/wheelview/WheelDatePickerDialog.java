package com.altaro.boss.views.wheelview;

import android.content.Context;

/**
 * The three-wheel dialog for a date: years, the months of the chosen year ({label, "year-MM"})
 * and the days of the chosen month, given in the same shape as the address data.
 */
public class WheelDatePickerDialog extends AddressPickerDialog {

    private OnWheelDateSelectedListener onWheelDateSelectedListener;

    public WheelDatePickerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onSelected(int year, int month, int day) {
        super.onSelected(year, month, day);
        if (onWheelDateSelectedListener != null) {
            onWheelDateSelectedListener.onDateSelected(year, month, day);
        }
    }

    public void setOnWheelDateSelectedListener(OnWheelDateSelectedListener listener) {
        this.onWheelDateSelectedListener = listener;
    }

    public interface OnWheelDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
