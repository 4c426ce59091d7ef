/*
 * The check lives in setChecked because CompoundButton routes a user's tap through toggle() into
 * setChecked, so taps and changes made in code pass the same gate.
 */
package com.samsung.android.app.withtv.briefontv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch whose listener is asked before the checked state changes; a true answer keeps the
 * state as it is.
 */
public class ToggleSwitch extends Switch {

	public interface OnBeforeCheckedChangeListener {
		boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean isChecked);
	}

	private OnBeforeCheckedChangeListener mOnBeforeListener;

	public ToggleSwitch(Context context) {
		super(context);
	}

	public ToggleSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener) {
		mOnBeforeListener = listener;
	}

	@Override
	public void setChecked(boolean checked) {
		// The listener is asked only when the state would really change; setting the value it
		// already has goes straight to super.
		if (mOnBeforeListener != null && checked != isChecked()
				&& mOnBeforeListener.onBeforeCheckedChanged(this, checked)) {
			return;
		}
		super.setChecked(checked);
	}
}
