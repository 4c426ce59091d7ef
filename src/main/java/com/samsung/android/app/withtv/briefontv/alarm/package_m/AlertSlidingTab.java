package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.secutil.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Dismiss slider of the alert screen. It holds one AlertSlidingTabHandle (handle 1, dismiss):
 * a touch that starts inside the handle and is dragged past the target circle fires onTrigger.
 * When the system "easy_interaction" setting is on, touching the handle fires it at once.
 */
public class AlertSlidingTab extends FrameLayout {
    private static final String TAG = "BriefOnTV_m_AlertSlidingTab";

    public static final int DISMISS_HANDLE = 1;

    /**
     * 0 builds the plain handle; any other value is passed to the handle as its cover type.
     * Static, so it applies to the tabs built after the call.
     */
    private static int sType = 0;

    private Context mContext;
    private AlertSlidingTabHandle mHandle;
    private OnAlertTriggerListener mOnTriggerListener;
    private boolean mIsTracking;
    /**
     * Read once in init, so a later change of the setting is seen only by tabs built afterwards.
     */
    private boolean mIsSingTapMode;
    /**
     * 0 when free, DISMISS_HANDLE while grabbed.
     */
    private int mGrabbedState = 0;

    public interface OnAlertTriggerListener {
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    public AlertSlidingTab(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AlertSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        Log.secD(TAG, "init() type " + sType);
        // The handle adds itself to this view.
        if (sType == 0) {
            mHandle = new AlertSlidingTabHandle(mContext, this, DISMISS_HANDLE);
        } else {
            mHandle = new AlertSlidingTabHandle(mContext, this, DISMISS_HANDLE, sType);
        }
        mIsSingTapMode = Settings.System.getInt(mContext.getContentResolver(), "easy_interaction", 0) != 0;
    }

    public static void setType(int type) {
        sType = type;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After super.onLayout, so the handle lays itself out against this frame's final bounds.
        mHandle.makeLayout();
    }

    /**
     * The handle measures against its own place on screen, so it is given raw screen coordinates.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean selected = mHandle.isHandleSelected(event.getRawX(), event.getRawY());
        if (!mIsTracking && !selected) {
            // Touches outside the handle go to the children unless a drag is already tracked.
            return false;
        }
        int action = event.getActionMasked();
        // A hover entering the handle grabs it as a touch down does.
        if (selected && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_HOVER_ENTER)) {
            mIsTracking = true;
            setGrabbedState(DISMISS_HANDLE);
            mHandle.setState(AlertSlidingTabHandle.STATE_ACTIVE);
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent. A selected touch
        // that wasn't grabbed there falls through to super.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsTracking) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A copy, so the event passed in keeps its local coordinates; the copy is recycled
                // right after.
                MotionEvent raw = MotionEvent.obtain(event);
                raw.setLocation(event.getRawX(), event.getRawY());
                mHandle.processMoveEvent(raw);
                raw.recycle();
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any second finger ends the drag, the same as the last one.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTracking = false;
                setGrabbedState(0);
                mHandle.setState(AlertSlidingTabHandle.STATE_NORMAL);
                mHandle.invalidateCircle();
                break;
        }
        return true;
    }

    public void setOnTriggerListener(OnAlertTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * Teardown: stops the handle's arrow loop and drops the context.
     */
    public void resetContext() {
        Log.secD(TAG, "resetContext()");
        if (mHandle != null) {
            mHandle.setState(AlertSlidingTabHandle.STATE_STOP);
        }
        // Call last: after this the tab holds no context.
        mContext = null;
    }

    public boolean getSingTapMode() {
        return mIsSingTapMode;
    }

    public void dispatchTriggerEvent(int whichHandle) {
        // With no listener, the trigger is only logged.
        Log.secD(TAG, "dispatchTriggerEvent " + whichHandle);
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onTrigger(this, whichHandle);
        }
    }

    /**
     * Lets the drag be ended from outside onTouchEvent.
     */
    public void setIsTracking(boolean tracking) {
        mIsTracking = tracking;
    }

    public void setGrabbedState(int state) {
        // Setting the same state again notifies no one.
        if (state != mGrabbedState) {
            mGrabbedState = state;
            if (mOnTriggerListener != null) {
                mOnTriggerListener.onGrabbedStateChange(this, state);
            }
        }
    }
}
