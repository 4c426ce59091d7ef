/*
 * Builds an alarm-dismiss control: a round handle near the bottom of the layout, with animated
 * arrows on each side, that calls a listener when the user presses the handle and drags out past a
 * larger target circle, or on the press alone when the easy_interaction system setting is nonzero.
 * The outer layout runs the touch flow: onInterceptTouchEvent claims gestures that start inside
 * the handle's hit circle, and onTouchEvent passes moves to the inner Handle and returns it to
 * normal on release. Handle builds the view tree once in makeLayout, keeps a small state machine
 * whose transitions drive the show, reset, dim and undim animations, and measures distances for
 * its two nested circle views. A Handler bound to the constructing thread swaps the arrow frames
 * every 300 ms, and hideArrow stops it. The views made by makeLayout live in outer fields shared
 * by that Handler, the arrow methods and Handle, so makeLayout has to run before the first wave
 * message arrives.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.secutil.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.app.withtv.R;

/**
 * Children come from the brief_sliding_tab layout, plus the one container that Handle.makeLayout
 * adds after them.
 */
public class AlarmSlidingTabUpgrade extends RelativeLayout {
    private final String TAG = "BriefOnTV_AlarmSlidingTabUpgrade";

    private final int START_WAVE = 100;
    private final int STOP_THREAD = 101;

    /**
     * Both interpolators are shared by every instance: decelerate for the target appearing,
     * accelerate for the reset.
     */
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    /**
     * May be null, in which case triggers are dropped.
     */
    private OnUpgradeTriggerListener mOnTriggerListener;
    /**
     * True from a press on the handle until release, cancel or trigger; while it is set,
     * onInterceptTouchEvent claims every event.
     */
    private boolean mIsTracking;

    private int mTopOffset;
    private int mTapCircleColor;
    private int mCircleColor;

    private FrameLayout mContainer;

    private FrameLayout mMorphingContainer;
    private RelativeLayout mBallRelativeLayout;

    private ImageView mSlideBall;
    private ImageView mSlideBallbg;
    private MotionEvent mLeftMorphingMotionEvent;
    private MotionEvent mRightMorphingMotionEvent;

    /**
     * Four right-pointing frames, indexed 0 to 3 by the wave handler; the left side shows mirrored
     * copies of these same frames.
     */
    private int[] mArrowImageIds = {R.drawable.timer_dismiss_right_arrow_01, R.drawable.timer_dismiss_right_arrow_02, R.drawable.timer_dismiss_right_arrow_03, R.drawable.timer_dismiss_right_arrow_04};
    private int[] mArrowLeftImageIds = {R.drawable.timer_dismiss_left_arrow_01, R.drawable.timer_dismiss_left_arrow_02, R.drawable.timer_dismiss_left_arrow_03, R.drawable.timer_dismiss_left_arrow_04};
    /**
     * Filled in init and refreshed by Handle.isHandleSelected on every hit test, whose height
     * feeds Handle's top offset.
     */
    private DisplayMetrics mDisplayMetrics = null;
    private LinearLayout mArrowContainer;
    private LinearLayout mLeftArrowContainer = null;
    private ImageView mRightView;
    private ImageView mLeftView;
    /**
     * Both indices advance together in the wave handler, so the two sides always show the same
     * frame number.
     */
    private int mArrowRightImageIndex = 0;
    private int mArrowLeftImageIndex = 0;

    private Handle mHandle = null;

    /**
     * mIsSingTapMode is read from the system setting once in init; later changes to the setting
     * are not picked up.
     */
    private boolean mIsStandardMode = true;
    private boolean mIsSingTapMode = false;

    private Context mContext = null;

    /**
     * NO_HANDLE, LEFT_HANDLE and RIGHT_HANDLE are the values passed as whichHandle.
     */
    public interface OnUpgradeTriggerListener {
        int NO_HANDLE = 0;
        int LEFT_HANDLE = 1;
        int RIGHT_HANDLE = 2;

        /**
         * Receives this view and the handle type, which here is LEFT_HANDLE because init creates
         * the only Handle with that type.
         */
        void onTrigger(View v, int whichHandle);

        void onGrabbedStateChange(View v, int grabbedState);
    }

    /**
     * The context has to be an Activity, because init casts it to read the window's display
     * metrics.
     */
    public AlarmSlidingTabUpgrade(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AlarmSlidingTabUpgrade(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Called from showTarget in single-tap mode and from processMoveEvent when the drag passes the
     * target.
     */
    private void dispatchTriggerEvent(int whichHandle) {
        if (mOnTriggerListener != null) {
            mOnTriggerListener.onTrigger(this, whichHandle);
        }
    }

    /**
     * Order matters: the Handle is created, the XML children are inflated, makeLayout builds the
     * arrows and circles, and only then is the first wave message queued, because the wave handler
     * dereferences mLeftView and mRightView.
     */
    private void init() {
        Log.d(TAG, "init()");
        // The cast below throws ClassCastException for a non-Activity context.
        mDisplayMetrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mHandle = new Handle(mContext, this, OnUpgradeTriggerListener.LEFT_HANDLE);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating first puts the container that makeLayout adds after the inflated children, so
        // it is drawn above them.
        inflater.inflate(R.layout.brief_sliding_tab, this, true);

        mHandle.makeLayout();
        Log.d(TAG, "sendEmptyMessageDelayed");
        // mArrowHandler is a field initializer, so it already exists when the constructor body
        // runs; the first frame change comes after 600 ms, then every 300 ms.
        mArrowHandler.sendEmptyMessageDelayed(START_WAVE, 600);

        // Nonzero setting means a press on the handle triggers at once, without the drag.
        mIsSingTapMode = shouldAcceptByTapping();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout() changed = " + changed + " l = " + l + " t = " + t + " r = " + r + " b = " + b);
    }

    /**
     * Settings.System.getInt returns the default 0 when the key is absent, which leaves normal
     * drag mode.
     */
    private boolean shouldAcceptByTapping() {
        Log.secD(TAG, "shouldAcceptByTapping()");
        int easyInteraction = Settings.System.getInt(mContext.getContentResolver(), "easy_interaction", 0);
        return (easyInteraction != 0);
    }

    /**
     * Runs the hit test on every event. Returning true while tracking sends the rest of the
     * gesture to onTouchEvent; touches outside the handle while not tracking stay with the child
     * views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        boolean handled = false;
        boolean leftHandled = false;

        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());

        // Besides testing the tab circle, this recomputes Handle's top offset from the current
        // display and view heights.
        leftHandled = mHandle.isHandleSelected(x, y);

        if (mIsTracking || leftHandled) {
            handled = true;
            switch (action) {
                // A hover enter over the handle starts tracking in the same way as a finger down.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_HOVER_ENTER:
                    mIsTracking = true;
                    // In single-tap mode the trigger is sent from showTarget() through
                    // setState(STATE_ACTIVE).
                    if (leftHandled) {
                        Log.i(TAG, "setState STATE_ACTIVE0 ACTION_DOWN");
                        mHandle.setState(Handle.STATE_ACTIVE);
                        // The arrow wave stops while the handle is held and is restarted by
                        // showArrow on release.
                        hideArrow();
                    }
                    break;

            }
        }
        return handled;
    }

    /**
     * Uses getActionMasked, so a secondary pointer going up (ACTION_POINTER_UP) also ends
     * tracking.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (mIsTracking) {

            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Setting NORMAL from ACTIVE plays the reset animation; showArrow then
                    // restarts the wave if the container is shown.
                    mIsTracking = false;
                    mHandle.setState(Handle.STATE_NORMAL);
                    mHandle.invalidateCircle();
                    showArrow(false);
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The state is ACTIVE even in single-tap mode, since setState stores it before
                    // showTarget returns early, so moves are still processed there.
                    if (mHandle.getState() == Handle.STATE_ACTIVE) {
                        mHandle.processMoveEvent(event);
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            // While tracking, every event is consumed; otherwise the default View handling
            // decides.
            handled = mIsTracking || super.onTouchEvent(event);
        }
        return handled;
    }

    // Cycles the arrow frames on both sides every 300 ms
    private Handler mArrowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each START_WAVE advances both indices, swaps both images and reposts itself
                // after 300 ms, forming one self-renewing chain; an index at 3 becomes 4, which is
                // over 3, so it wraps to 0.
                case START_WAVE:
                    mArrowRightImageIndex++;
                    if(mArrowRightImageIndex > 3) {
                        mArrowRightImageIndex = 0;
                    }
                    Bitmap rbitmap = BitmapFactory.decodeResource(getResources(), mArrowImageIds[mArrowRightImageIndex]);
                    Matrix matrix = new Matrix();
                    // preScale(-1, 1) mirrors horizontally, and createBitmap with that matrix
                    // yields a new flipped bitmap for the left side.
                    matrix.preScale(-1f, 1f);
                    Bitmap flipMap = Bitmap.createBitmap(rbitmap, 0, 0, rbitmap.getWidth(), rbitmap.getHeight(), matrix, false);
                    mLeftView.setImageBitmap(flipMap);

                    mArrowLeftImageIndex++;
                    if(mArrowLeftImageIndex > 3) {
                        mArrowLeftImageIndex = 0;
                    }
                    // The right view takes mArrowImageIds at the left index; since both indices
                    // move in step it shows the same frame as the left side, unmirrored.
                    Bitmap lbitmap = BitmapFactory.decodeResource(getResources(), mArrowImageIds[mArrowLeftImageIndex]);
                    mRightView.setImageBitmap(lbitmap);
                    mArrowHandler.sendEmptyMessageDelayed(START_WAVE, 300);
                    break;
                // After this the handler field is null, so showArrow and hideArrow skip the wave
                // and it cannot be restarted.
                case STOP_THREAD:
                    if(mArrowHandler != null) {
                        mArrowHandler.removeMessages(START_WAVE);
                        mArrowHandler = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * isShown requires this container and all its ancestors to be visible and attached to a
     * window; otherwise nothing changes.
     */
    private void showArrow(boolean isDelayReq) {
        Log.secD(TAG, "showArrow()");
        if (mContainer == null) {
            return;
        }
        if (mContainer.isShown()) {
            Log.secD(TAG, "if (mContainer.isShown()) {");
            if(mLeftArrowContainer != null) {
                mLeftArrowContainer.setVisibility(View.VISIBLE);
            }
            if(mArrowContainer != null) {
                mArrowContainer.setVisibility(View.VISIBLE);
            }
            // The hasMessages check keeps a second self-reposting chain from starting when one is
            // already queued.
            if (mArrowHandler != null && !mArrowHandler.hasMessages(START_WAVE)) {
                mArrowHandler.sendEmptyMessage(START_WAVE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' layout space, so the other views in the frame
     * do not shift.
     */
    private void hideArrow() {
        Log.secD(TAG, "hideArrow()");
        if (mArrowHandler != null) {
            mArrowHandler.removeMessages(START_WAVE);
        }
        if (mLeftArrowContainer != null) {
            mLeftArrowContainer.setVisibility(View.INVISIBLE);
        }
        if(mArrowContainer != null) {
            mArrowContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only dims the ball; the touch paths do not check this state, so a press on the handle still
     * moves it to STATE_ACTIVE.
     */
    public void inactiveHandle() {
        Log.d(TAG, " inactiveHandle() ");
        if (mHandle != null) {
            mHandle.setState(Handle.STATE_INACTIVE);
        }
    }

    /**
     * From INACTIVE this undims the ball, from ACTIVE it plays the reset, and from NORMAL or STOP
     * it changes nothing visible.
     */
    public void activeHandle() {
        Log.d(TAG, " activeHandle() ");
        if (mHandle != null) {
            mHandle.setState(Handle.STATE_NORMAL);
        }
    }

    public void setOnTriggerListener(OnUpgradeTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * After this, mHandle stays in STATE_STOP. setState has no branch for that state, so nothing
     * animates, and the arrow wave is stopped. Any later call that needs mContext, such as
     * pixelTodp, would see null.
     */
    public void resetContext() {
        Log.d(TAG, "resetContext()");
        if (mHandle != null) {
            mHandle.setState(Handle.STATE_STOP);
        }
        hideArrow();
        // Only the outer field is cleared; Handle keeps its own context, which isHandleSelected
        // and TabCircle.setRadius use.
        if (mContext != null) {
            mContext = null;
        }
    }

    /**
     * Divides by density relative to 160 dpi and truncates: 300 px at 480 dpi gives 300 / 3.0 =
     * 100 dp.
     */
    private int pixelTodp(int px) {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }

    /**
     * Multiplies by the display density and truncates toward zero: at density 3.0, 66 dp becomes
     * 198 px and -69 dp becomes -207 px.
     */
    private int dpToPixel(int dp) {
        int value = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return value;
    }

    /**
     * Holds the handle state machine and the two circle views, and writes outer fields such as
     * mContainer, mSlideBall and the arrow views directly; getMeasuredHeight and mDisplayMetrics
     * inside it refer to the outer layout.
     */
    private class Handle {
        private final String TAG = "BriefOnTV_AlarmSlidingTabUpgrade:Handle";
        public static final int STATE_NORMAL = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_INACTIVE = 2;
        public static final int STATE_STOP = 3;

        private final int SECOND_WAVE_DELAY = 150;

        private final int START_WAVE = 100;
        private final int STOP_THREAD = 101;

        /**
         * Its own copy of the context, set once in the constructor and not cleared by
         * resetContext.
         */
        private Context mContext = null;
        private ViewGroup mParent = null;
        /**
         * Starts as 0 (STATE_NORMAL) and is set again explicitly by makeLayout.
         */
        private int mCurrentState;

        private TabCircle mTabCircle = null;
        private TargetCircle mTargetCircle = null;

        private FrameLayout mMorphingContainer;
        /**
         * This field hides the outer mTopOffset; isHandleSelected sets it, and the nested circles
         * read it in their pivot math.
         */
        private int mTopOffset;
        /**
         * Set in makeLayout before the circles are built, because both circle init methods read
         * mTapCircleColor for their paint.
         */
        private int mTapCircleColor;
        private int mCircleColor;

        private int mHandleType = 0;

        private final int MAKE_TARGET_DURATION = 400;
        private final int RESET_DURATION = 200;
        /**
         * Base size in pixels for the container and both circle radii.
         */
        private int diameter;

        public Handle(Context context, ViewGroup parent, int handleType) {
            mContext = context;
            mParent = parent;
            mHandleType = handleType;
        }

        /**
         * Meant to run once: each call makes new views and adds another container to the parent.
         */
        public void makeLayout() {
            Log.d(TAG, " makeLayout()");

            mCurrentState = STATE_NORMAL;

            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            // Four fifths of the shorter screen side: on a 1080 by 2340 display that is 1080 * 4 /
            // 5 = 864.
            diameter = (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels)) * 4/5;

            mContainer = new FrameLayout(mContext);

            mSlideBall = new ImageView(mContext);
            mSlideBallbg = new ImageView(mContext);

            // A square side of diameter plus diameter * 9 / 50 in integer math: for 864 it is 864
            // + 155 = 1019.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(diameter + (diameter * 9/50), diameter + (diameter * 9/50));
            // A negative bottom margin pushes the container partly past the parent's bottom edge.
            containerParams.bottomMargin = dpToPixel(-69);

            containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            containerParams.addRule(RelativeLayout.CENTER_VERTICAL);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The cancel icon sits in a fixed 66 dp square centered in the frame, above its
            // background.
            FrameLayout.LayoutParams xBoxlayoutParam = new FrameLayout.LayoutParams(dpToPixel(66), dpToPixel(66), Gravity.CENTER);

            mSlideBall.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
            mSlideBall.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));
            mSlideBallbg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);

            mSlideBall.setContentDescription(getResources().getString(R.string.dismiss) + " " + getResources().getString(R.string.button) + ", " + getResources().getString(R.string.alarm_alert_dismiss_swipe_comment));

            mTapCircleColor = getResources().getColor(R.color.alarm_cancel_tap_circle_color);
            mCircleColor = getResources().getColor(R.color.alarm_cancel_circle_color);

                Log.d(TAG, " makeLayout()");
                // The arrows are added first, so the circles, ball background and ball, added
                // later, draw over them.
                makeAlarmLeftArrowViews(mContainer, diameter);
                makeArrowViews(mContainer, diameter);

                // Radius diameter * 9 / 50 as a float: 155.52 px for 864. This is also the fixed
                // hit radius used by isInCircle.
                mTabCircle = new TabCircle(mContext, (diameter * 9/50.0f));
                mTabCircle.setVisibility(View.INVISIBLE);
                // A plain View under WRAP_CONTENT takes the full size the frame offers, since
                // View's default measuring returns the AT_MOST size, so both circles are centered
                // on the container.
                mContainer.addView(mTabCircle, layoutParams);

                // Radius diameter / 2.57: about 336.2 px for 864. A drag this far from the center
                // triggers.
                mTargetCircle = new TargetCircle(mContext, diameter/2.57f);
                mTargetCircle.setVisibility(View.INVISIBLE);
                mContainer.addView(mTargetCircle, layoutParams);

                mContainer.addView(mSlideBallbg, layoutParams);
                mContainer.addView(mSlideBall, xBoxlayoutParam);

            mContainer.setLayoutParams(containerParams);

            mParent.addView(mContainer);
        }
        /**
         * Shows a mirrored copy of the current right frame in a 68 by 27 dp box at the frame's
         * left edge, vertically centered.
         */
        private void makeAlarmLeftArrowViews(FrameLayout container, int diameter) {
            Log.secD(TAG, "makeAlarmLeftArrowViews");
            mLeftArrowContainer = new LinearLayout(mContext);
            mLeftView = new ImageView(mContext);

            Bitmap rbitmap = BitmapFactory.decodeResource(getResources(), mArrowImageIds[mArrowRightImageIndex]);
            Matrix matrix = new Matrix();
            matrix.preScale(-1f, 1f);
            Bitmap flipMap = Bitmap.createBitmap(rbitmap, 0, 0, rbitmap.getWidth(), rbitmap.getHeight(), matrix, false);
            mLeftView.setImageBitmap(flipMap);

            mLeftArrowContainer.addView(mLeftView);
            int layGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPixel(68), dpToPixel(27), layGravity);
            container.addView(mLeftArrowContainer, layoutParams);

            // The params stored by addView are FrameLayout.LayoutParams, which extend
            // MarginLayoutParams, so the cast holds; the 115 margin is raw pixels, not dp.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams)mLeftArrowContainer.getLayoutParams();
            lp.leftMargin = 115;
            mLeftArrowContainer.setLayoutParams(lp);
        }

        private void makeArrowViews(FrameLayout container, int diameter) {
            Log.secD(TAG, "makeArrowViews diameter " + diameter);
            mArrowContainer = new LinearLayout(mContext);
            mRightView = new ImageView(mContext);

            int paddingLpValue = 280;
            int marginValue = diameter * 17 / 180;

            Log.secD(TAG, "paddingLpValue = " + paddingLpValue);
            Log.secD(TAG, "marginValue = " + marginValue);

            Bitmap rbitmap = BitmapFactory.decodeResource(getResources(), mArrowImageIds[mArrowRightImageIndex]);
            mRightView.setImageBitmap(rbitmap);

            mArrowContainer.addView(mRightView);
            int layGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPixel(68), dpToPixel(27), layGravity);
            container.addView(mArrowContainer, layoutParams);

            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams)mArrowContainer.getLayoutParams();

            lp.rightMargin = 115;
            lp.bottomMargin = 0;
            mArrowContainer.setLayoutParams(lp);
        }

        /**
         * The new state is stored before dispatching, so the branches and getState already see it;
         * the previous state only matters for NORMAL.
         */
        public void setState(int state) {
            final int preState = mCurrentState;
            mCurrentState = state;

            Log.d(TAG, "setState prev: " + preState + " : " + mCurrentState);
            switch (mCurrentState) {
                case STATE_ACTIVE:
                    showTarget();
                    break;
                case STATE_INACTIVE:
                    setDisable();
                    break;
                case STATE_NORMAL:
                    if (preState == STATE_ACTIVE) {
                        reset();
                    } else if (preState == STATE_INACTIVE) {
                        setEnable();
                    }
                    break;
            }
        }

        public int getState() {
            return mCurrentState;
        }

        /**
         * In single-tap mode this only fires the trigger. Otherwise both circles grow from half
         * size and fade in over 400 ms, then the ball images are reloaded.
         */
        private void showTarget() {
            Log.d(TAG, " showTarget()");

            // No animation or visibility change happens in this mode; the circles stay hidden.
            if (mIsSingTapMode) {
                dispatchTriggerEvent(mHandleType);
                return;
            }

            // A shared interpolator is used, and the one set is started on both circles.
            AnimationSet aniSet = new AnimationSet(true);
            ScaleAnimation scaleAni = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                    mTargetCircle.getWidth() / 2.0f, mTargetCircle.getWidth() / 2.0f);
            aniSet.addAnimation(scaleAni);

            AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
            aniSet.addAnimation(alphaAni);

            aniSet.setDuration(MAKE_TARGET_DURATION);
            aniSet.setInterpolator(DECELERATE_INTERPOLATOR);
            // fillAfter keeps the circles at full size and full opacity after the animation ends,
            // until clearAnimation.
            aniSet.setFillAfter(true);

            mTargetCircle.startAnimation(aniSet);
            mTabCircle.startAnimation(aniSet);
            // Both circles were INVISIBLE since makeLayout or the last reset, and become visible
            // here.
            mTabCircle.setVisibility(VISIBLE);
            mTargetCircle.setVisibility(VISIBLE);
            // Detaches the old background drawable's callback, clears image and background, then
            // applies the same background resource again; the ball below likewise gets a freshly
            // loaded, retinted icon.
            if (mSlideBallbg != null) {
                Drawable d1 = mSlideBallbg.getBackground();
                if (d1 != null) {
                    try {
                        d1.setCallback(null);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception : " + e.toString());
                    }
                }
                mSlideBallbg.setImageDrawable(null);
                mSlideBallbg.setBackground(null);
                mSlideBallbg.setBackgroundResource(0);
                mSlideBallbg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);

            }
            if (mSlideBall != null) {
                Drawable d1 = mSlideBall.getBackground();
                if (d1 != null) {
                    try {
                        d1.setCallback(null);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception : " + e.toString());
                    }
                }
                mSlideBall.setImageDrawable(null);
                mSlideBall.setBackground(null);
                mSlideBall.setBackgroundResource(0);
                mSlideBall.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
                mSlideBall.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));
            }
        }

        /**
         * The reverse of showTarget: shrink to half and fade out over 400 ms, accelerating and
         * without fillAfter, then both circles are hidden and the ball images reloaded.
         */
        private void reset() {
            Log.d(TAG, "reset()");
            AnimationSet aniSet = new AnimationSet(true);

            ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f,
                    mTargetCircle.getWidth() / 2.0f, mTargetCircle.getWidth() / 2.0f);
            aniSet.addAnimation(scaleAni);

            AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
            aniSet.addAnimation(alphaAni);

            aniSet.setDuration(MAKE_TARGET_DURATION);
            aniSet.setInterpolator(ACCELERATE_INTERPOLATOR);

            // Clearing first drops the fill-after left by showTarget before the new animation
            // starts.
            mTargetCircle.clearAnimation();
            mTargetCircle.startAnimation(aniSet);
            // A parent still draws an invisible child that has a running animation, so the shrink
            // and fade play before the circle disappears.
            mTargetCircle.setVisibility(INVISIBLE);
            if (mSlideBallbg != null) {
                Drawable d1 = mSlideBallbg.getBackground();
                if (d1 != null) {
                    try {
                        d1.setCallback(null);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception : " + e.toString());
                    }
                }
                mSlideBallbg.setImageDrawable(null);
                mSlideBallbg.setBackground(null);
                mSlideBallbg.setBackgroundResource(0);
                mSlideBallbg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);

            }
            if (mSlideBall != null) {
                Drawable d1 = mSlideBall.getBackground();
                if (d1 != null) {
                    try {
                        d1.setCallback(null);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception : " + e.toString());
                    }
                }
                mSlideBall.setImageDrawable(null);
                mSlideBall.setBackground(null);
                mSlideBall.setBackgroundResource(0);
                mSlideBall.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
                mSlideBall.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));

            }
            //reset circle
            Log.e(TAG, "clearAnimation : " + mTopOffset);
            mTabCircle.clearAnimation();
            mTabCircle.startAnimation(aniSet);
            mTabCircle.setVisibility(INVISIBLE);
        }

        private void invalidateCircle() {
            mTabCircle.invalidate();
        }

        /**
         * The ball fades to 0.35 over 200 ms and fillAfter holds it there until setEnable.
         */
        private void setDisable() {
            Log.d(TAG, " setDisable() ");
            AlphaAnimation alphaAni = new AlphaAnimation(1, 0.35f);
            alphaAni.setDuration(RESET_DURATION);
            alphaAni.setFillAfter(true);
            mSlideBall.startAnimation(alphaAni);
            mTabCircle.setVisibility(INVISIBLE);
        }

        /**
         * Detaches the image drawable's callback, then removes both image and background from the
         * view.
         */
        private void destroyImageView(ImageView iv) {
            Drawable d = iv.getDrawable();
            if (d != null) {
                try {
                    d.setCallback(null);
                } catch (Exception e) {
                    Log.e(TAG, "Exception : " + e.toString());
                }
            }
            iv.setImageDrawable(null);
            iv.setBackground(null);
            iv.setImageResource(0);
        }

        /**
         * Fades the ball from 0.35 back to 1 over 200 ms, holding the end value.
         */
        private void setEnable() {
            Log.d(TAG, "setEnable()");
            AlphaAnimation tabAni = new AlphaAnimation(0.35f, 1f);
            tabAni.setDuration(RESET_DURATION);
            tabAni.setFillAfter(true);
            mSlideBall.startAnimation(tabAni);
            mTabCircle.setVisibility(INVISIBLE);
        }

        /**
         * Ignores moves unless ACTIVE. Past the target radius it fires the trigger; inside, the
         * tab circle grows to the finger's distance from the center.
         */
        public void processMoveEvent(MotionEvent motion) {
            if (mCurrentState != STATE_ACTIVE)
                return;

            float x = motion.getX();
            float y = motion.getY();

            // With a target radius of 336.2, a finger 350 px from the center gives 1.04 and
            // triggers; at 200 px the ratio is 0.59 and the tab radius becomes 200.
            if (mTargetCircle.isThresholdReached(x, y)) {

                Log.d(TAG, "processMoveEvent()");
                mTargetCircle.clearAnimation();
                mTabCircle.clearAnimation();
                mTabCircle.setVisibility(INVISIBLE);

                // Clearing mIsTracking makes onTouchEvent skip its release branch for the rest of
                // this gesture, so the handle stays in STATE_ACTIVE until a later setState.
                mIsTracking = false;
                dispatchTriggerEvent(mHandleType);
            } else {

                // This is TabCircle's int overload, which sets the paint alpha out of 255, not the
                // View's float alpha.
                mTabCircle.setAlpha(127);
                // Both circles share one center, so the distance from the tab center is also the
                // distance from the target center.
                mTabCircle.mRadius = (int)mTabCircle.getLengthToTarget(x, y);
                mTabCircle.invalidate();
            }
        }

        /**
         * The offset is the display height minus this layout's measured height, floored at 0: a
         * 2340 px display and a 2214 px layout give 126.
         */
        public boolean isHandleSelected(float x, float y) {

            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            // Rereads the display metrics into the shared outer mDisplayMetrics first, so the
            // offset follows display size changes.
            mTopOffset = mDisplayMetrics.heightPixels - getMeasuredHeight();
            Log.d(TAG, "mTopOffset : " + mTopOffset);
            if (mTopOffset < 0)
                mTopOffset = 0;
            return (mTabCircle.isInCircle(x, y));

        }

        /**
         * Drawn radius mRadius follows the finger during a drag; mRadiusInCircle stays at the
         * initial size as the hit radius, and mFRadius lets setRadius restore it.
         */
        public class TabCircle extends View {
            private final String TAG = "AlarmSlidingTabUpgrade:TabCircle";
            private float mRadius = 0.0f;
            private float mRadiusInCircle = 0.0f;
            private Paint mLinePaint = null;
            private float mFRadius;

            public TabCircle(Context context, float radius) {
                super(context);
                init(radius);
            }

            /**
             * Overloads View.setAlpha(float) with an int that only changes the paint.
             */
            public void setAlpha(int alpha) {
                if(mLinePaint != null) {
                    mLinePaint.setAlpha(alpha);
                }
            }

            private void init(float radius) {
                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mTapCircleColor);
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setAlpha(204);
                mLinePaint.setStrokeWidth(6.0f);

                mFRadius = radius;
                mRadius = radius;
                mRadiusInCircle = radius;
            }

            /**
             * With full, the original radius is restored; otherwise it becomes half of the
             * morphing_effect_circle_size dimension.
             */
            public void setRadius(boolean full, float radius) {
                if (full) {
                    mRadius = mFRadius;
                } else {
                    float dimen = Handle.this.mContext.getResources().getDimension(R.dimen.morphing_effect_circle_size);
                    mRadius = (dimen / 2.0f);
                    Log.d(TAG, " setRadius() : " + dimen);
                }
                invalidate();
            }

            /**
             * Inside means a distance under the hit radius.
             */
            public boolean isInCircle(float x, float y) {
                // The pivot is the view's screen position plus half its size, minus the top
                // offset, which turns the screen y into this layout's y; x gets no offset.
                final int[] tmpPos = new int[2];
                getLocationOnScreen(tmpPos);

                // getWidth() / 2 is integer division before the float conversion, so an odd width
                // loses half a pixel.
                final float pivotX = tmpPos[0] + getWidth() / 2;
                final float pivotY = tmpPos[1] + getHeight() / 2 - mTopOffset;
                double posLength = 0.0;
                double ratio = 0.0;
                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);
                posLength = Math.sqrt((dx * dx) + (dy * dy));
                ratio = posLength / mRadiusInCircle;

                Log.d(TAG, "isInCircle - x : " + x + " y : " + y + " ratio : " + ratio);

                if (ratio < 1.0) {
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Same pivot as isInCircle, returning the raw distance in pixels from this circle's
             * own center, not divided by any radius.
             */
            public double getLengthToTarget(float x, float y) {
                final int[] tmpPos = new int[2];
                getLocationOnScreen(tmpPos);

                final float pivotX = tmpPos[0] + getWidth() / 2;
                final float pivotY = tmpPos[1] + getHeight() / 2 - mTopOffset;

                double posLength = 0.0;
                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);
                posLength = Math.sqrt((dx * dx) + (dy * dy));

                return posLength;
            }

            @Override
            public void onDraw(Canvas canvas) {
                // Centered at integer halves of the view size with the radius that
                // processMoveEvent updates.
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mLinePaint);
            }
        }

        /**
         * A fixed-radius circle whose edge is the trigger boundary for a drag.
         */
        public class TargetCircle extends View {

            private final String TAG = "AlarmSlidingTabUpgrade:TargetCircle";

            private float mRadius = 0.0f;
            private Paint mLinePaint = null;

            private float mFRadius;

            public TargetCircle(Context context, float radius) {
                super(context);
                init(radius);
            }

            private void init(float radius) {

                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mTapCircleColor);
                setDrawable();
                mLinePaint.setStyle(Paint.Style.FILL);
                // A lighter fill than the tab circle: alpha 102 out of 255 against 204.
                mLinePaint.setAlpha(102);

                mRadius = radius;
                mLinePaint.setStrokeWidth(3.0f);
                mFRadius = mRadius;
            }

            /**
             * With full, the original radius is restored; otherwise it becomes 30 px smaller.
             */
            public void setRadius(boolean full, float radius) {
                if (full) {
                    mRadius = mFRadius;
                } else {
                    mRadius = (mFRadius - (30.0f));
                }
                invalidate();
            }

            public void setDrawable() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                options.inPurgeable = true;
            }

            /**
             * Inclusive: exactly on the edge (ratio 1.0) already counts as reached.
             */
            public boolean isThresholdReached(float x, float y) {
                return (getTargetProximityRatio(x, y) >= 1.0);
            }

            public double getTargetProximityRatio(float x, float y) {

                final int[] tmpPos = new int[2];
                getLocationOnScreen(tmpPos);
                final float pivotX = tmpPos[0] + getWidth() / 2;
                final float pivotY = tmpPos[1] + getHeight() / 2 - mTopOffset;

                double ratio = 0.0;
                double posLength = 0.0;
                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);
                posLength = Math.sqrt((dx * dx) + (dy * dy));
                // Divides by the current mRadius, so a smaller radius from setRadius(false, ...)
                // makes the threshold easier to reach.
                ratio = posLength / this.mRadius;
                return ratio;

            }

            @Override
            public void onDraw(Canvas canvas) {
                // The circle is centered with float halves of the view size; the view fills the
                // container, so it shares the tab circle's center.
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, mRadius, mLinePaint);
            }
        }
    }
}
