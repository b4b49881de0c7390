/*
 * A dialog that hides the soft keyboard when a finger lifts outside the focused EditText. It
 * passes every touch to an optional touch listener before normal dispatch, and on dismiss it calls
 * an optional callback before closing.
 */
package com.altaro.boss.views;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.altaro.boss.utils.AppUtils;

/**
 * 点击空白，软键盘回收;
 * <p>
 * 
 */
public class KeyboardDismissDialog extends Dialog {
	private OnDismissListener adapter;
	private OnDispatchTouchListener touchListener;
	public interface OnDismissListener {
		public void onDismiss();
	}

	public interface OnDispatchTouchListener {
		void onDispatchTouch(MotionEvent ev);
	}

	public KeyboardDismissDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the lift position is checked, so a drag that starts outside and ends inside the
		// field keeps the keyboard open.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				AppUtils.hideKeyboard(v);
			}
		}
		if (touchListener != null) {
			touchListener.onDispatchTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false when nothing has focus or the focus is not an EditText. The bounds test is
	 * strict, so edges count as outside: with the field at x 10..110, a lift at x 10 hides the
	 * keyboard.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		boolean ret = false;
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void dismiss() {
		if (adapter != null) {
			adapter.onDismiss();
		}
		super.dismiss();
	}
}
