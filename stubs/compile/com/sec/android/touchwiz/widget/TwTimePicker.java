/*
 * Compile-only stand-in for the phone maker's time picker widget, which plain Android lacks: the
 * members and listeners AlarmDetail calls. No class file is made from it, so
 * Utils.USE_TWTIMEPICKER stays false on this host.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TwTimePicker extends FrameLayout {

    public interface OnTimeChangedListener {
        void onTimeChanged(TwTimePicker view, int hourOfDay, int minute);
    }

    public interface OnEditModeChangedListener {
        void onEditModeChangd(TwTimePicker picker, boolean mode);
    }

    private boolean mIs24Hour;
    private boolean mEditMode;
    private int mHour;
    private int mMinute;
    private OnTimeChangedListener mTimeListener;
    private OnEditModeChangedListener mEditListener;
    private TwNumberPicker.FlipAnimationEndListener mFlipListener;

    public TwTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIs24HourView(boolean is24Hour) {
        mIs24Hour = is24Hour;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            if (mEditListener != null) {
                mEditListener.onEditModeChangd(this, editMode);
            }
        }
    }

    public void setOnEditModeChangedListener(OnEditModeChangedListener listener) {
        mEditListener = listener;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        mTimeListener = listener;
    }

    public void setFlipAnimationEndListener(TwNumberPicker.FlipAnimationEndListener listener) {
        mFlipListener = listener;
    }

    /** hourOfDay is 0..23 whatever the view mode. */
    public void setCurrentHour(int hourOfDay) {
        mHour = hourOfDay;
        timeChanged();
    }

    public void setCurrentMinute(int minute) {
        mMinute = minute;
        timeChanged();
    }

    private void timeChanged() {
        if (mTimeListener != null) {
            mTimeListener.onTimeChanged(this, mHour, mMinute);
        }
    }
}
