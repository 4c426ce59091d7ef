/*
 * Builds and drives a swipe-to-dismiss control for the alarm screen: a ball centred in a square
 * container, with a row of three arrows fading in on each side. The inner Handle class creates
 * every child view and turns touches into state changes, and it reads and writes the outer view's
 * fields directly. A DOWN inside the small tab circle makes the handle active and stops the arrow
 * wave. Each MOVE grows the tab circle to the finger, and crossing the larger target circle calls
 * the trigger listener. If the easy_interaction system setting is nonzero, the DOWN alone
 * triggers, and a self-reposting handler message repeats the arrow wave until the state becomes
 * STOP.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.samsung.android.app.withtv.briefontv.Utils;

public class AlarmSlidingTab extends RelativeLayout {

    private final String TAG = "BriefOnTV_AlarmSlidingTab";
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private OnTriggerListener mOnTriggerListener;
    private DisplayMetrics mDisplayMetrics;
    /**
     * True from a DOWN inside the tab circle until UP, CANCEL, POINTER_UP or a completed swipe;
     * while it is set, touches are kept by this view rather than passed on.
     */
    private boolean mIsTracking;

    private final int START_WAVE = 100;
    private final int STOP_THREAD = 101;
    /**
     * Gap in milliseconds between arrow waves, since each START_WAVE message posts the next one
     * this far ahead.
     */
    private final int REPEAT_ARROW_ANIMATION_DELAY = 1300;
    private final int ARROW_COUNT = 3;

    private RelativeLayout mBallRelativeLayout;
    private LinearLayout mArrowContainer;
    private FrameLayout mMorphingContainer;

    private int mArrowRightImageIndex = 0;
    private int mArrowLeftImageIndex = 0;
    private Bitmap mArrowRightImage;
    private Bitmap mArrowLeftImage;

    /**
     * The only handle, built in init with LEFT_HANDLE, so that value is what every trigger
     * reports.
     */
    private Handle mHandle;
    private ImageView mLeftView;
    private ImageView mRightView;
    private FrameLayout mContainer;
    private ImageView mSlideBall;
    private ImageView mSlideBallbg;
    private int mTopOffset;
    private boolean mIsStandardMode = true;
    /**
     * Read once in init from the easy_interaction setting; later changes to that setting take
     * effect only for a new instance.
     */
    private boolean mIsSingTapMode = false;
    private int mTapCircleColor;
    private int mCircleColor;
    private MotionEvent mLeftMorphingMotionEvent;
    private MotionEvent mRightMorphingMotionEvent;
    /**
     * Built on the first wave for each side and reused after, so only the first call reads the
     * animation timings from resources.
     */
    private AnimatorSet mRightArrowAnimatorSet;
    private AnimatorSet mLeftArrowAnimatorSet;
    private Context mContext = null;

    /**
     * The right-hand arrows use the cancel arrow image and the left-hand arrows use the snooze
     * arrow image.
     */
    private int mRightArrowRes = R.drawable.alarm_cancel_arrow;
    private int mLeftArrowRes = R.drawable.alarm_snooze_arrow;

    private LinearLayout mLeftArrowContainer = null;
    private LinearLayout mRightArrowContainer = null;
    /**
     * Filled by makeAlarmLeftArrowViews and makeArrowViews; both stay null until Handle.makeLayout
     * runs in init.
     */
    private ImageView[] mLeftArrowImageViewList = null;
    private ImageView[] mRightArrowImageViewList = null;

    public AlarmSlidingTab(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AlarmSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Drops the event when no listener has been set.
     */
    private void dispatchTriggerEvent(int whichHandle) {
        if (null != mOnTriggerListener) {
            mOnTriggerListener.onTrigger(this, whichHandle);
        }
    }

    /**
     * The context must be an Activity, since it is cast to read display metrics; any other context
     * throws ClassCastException here.
     */
    private void init() {
        Log.d(TAG, "init()");
        mDisplayMetrics = new DisplayMetrics();
        Activity aParent = (Activity) mContext;
        aParent.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        mHandle = new Handle(mContext, this, OnTriggerListener.LEFT_HANDLE);

        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating before makeLayout puts the handle container after the inflated views in child
        // order, so it draws above them.
        layoutInflater.inflate(R.layout.brief_sliding_tab, this, true);

        mHandle.makeLayout();
        Log.d(TAG, "sendEmptyMessageDelayed");
        // Starts the first arrow wave 600 ms after construction; from then on each wave schedules
        // the next.
        mArrowHandler.sendEmptyMessageDelayed(START_WAVE, 600);

        mIsSingTapMode = shouldAcceptByTapping();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.d(TAG, "onLayout() changed = " + changed + " l = " + l + " t = " + t + " r = " + r + " b = " + b);
    }

    /**
     * Returns true only for a nonzero easy_interaction value; a missing setting reads as 0, which
     * means swipe mode.
     */
    private boolean shouldAcceptByTapping() {
        android.util.secutil.Log.secD(TAG, "shouldAcceptByTapping()");
        return (0 != Settings.System.getInt(mContext.getContentResolver(),
                        "easy_interaction", 0));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The hit test runs for every intercepted event, and it also refreshes the handle's top
        // offset.
        final int action = event.getAction();
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        boolean leftHit = mHandle.isHandleSelected(x, y);
        // When no gesture is tracked, a touch outside the tab circle returns false, so the
        // inflated children still receive it.
        if (!mIsTracking && !leftHit) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER: {
                mIsTracking = true;
                if (leftHit) {
                    Log.i(TAG, "setState STATE_ACTIVE0 ACTION_DOWN");
                    // In tap mode, setState(STATE_ACTIVE) fires the trigger through showTarget(),
                    // with no drag needed.
                    mHandle.setState(Handle.STATE_ACTIVE);
                    hideArrow();
                }
            }
            break;
        }
        // Returning true on the DOWN takes over the gesture, so the DOWN and the later MOVE and UP
        // events go to onTouchEvent on this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsTracking) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_MOVE: {
                    // Only an active handle tracks the finger, so moves after a trigger, or after
                    // a DOWN that did not activate the handle, change nothing.
                    if (mHandle.getState() == Handle.STATE_ACTIVE) {
                        mHandle.processMoveEvent(event);
                    }
                    return true;
                }

                // Lifting any finger, including a second pointer, ends tracking, moves the handle
                // to NORMAL (which runs its reset animation when it was active), and restarts the
                // arrow wave at once.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    mIsTracking = false;
                    mHandle.setState(Handle.STATE_NORMAL);
                    mHandle.invalidateCircle();
                    showArrow(false);
                    return true;
                }
            }
        }

        // While tracking this claims every event, including the DOWN delivered after interception;
        // once a swipe has triggered, tracking is false and events fall through to RelativeLayout.
        return mIsTracking || super.onTouchEvent(event);
    }

    /**
     * Bound to the looper of the thread that constructs the view; START_WAVE runs one wave on both
     * sides and reposts itself, forming an endless loop.
     */
    private Handler mArrowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_WAVE:
                    animateForArrowContainer(mLeftArrowContainer, mLeftArrowImageViewList,
                            mLeftArrowAnimatorSet, false);
                    animateForArrowContainer(mRightArrowContainer, mRightArrowImageViewList,
                            mRightArrowAnimatorSet, true);
                    mArrowHandler.sendEmptyMessageDelayed(START_WAVE,
                            REPEAT_ARROW_ANIMATION_DELAY);
                    break;
                case STOP_THREAD:
                    // When the stop comes from Handle.setState(STATE_STOP), that code has already
                    // cleared the field, so this branch does nothing there.
                    if (mArrowHandler != null) {
                        mArrowHandler.removeMessages(START_WAVE);
                        mArrowHandler = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * One wave first makes the container fully opaque and every arrow transparent, then fades the
     * arrows in one after another while the whole container fades out.
     */
    private synchronized void animateForArrowContainer(LinearLayout container,
            ImageView arrowImageViewList[], AnimatorSet animatorSet, boolean isRightArrow) {
        android.util.secutil.Log.secD(TAG, "animateForArrowContainer()" + container + ":" + isRightArrow);
        // Guards against a wave arriving before makeLayout has built the arrow rows.
        if (container == null) {
            return;
        }
        // end() jumps a running wave to its final values so the new wave starts from the resets
        // below rather than mid-fade.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
        for (int idx = 0; idx < ARROW_COUNT; idx++) {
            // The arrow animators are built with only an end value, so they start from each
            // arrow's current alpha; resetting to 0 makes every wave fade in from invisible.
            arrowImageViewList[idx].setAlpha(0f);
        }
        // The previous wave faded the container to 0, so it must be made opaque again or the new
        // wave stays hidden.
        container.setAlpha(1);
        container.setVisibility(View.VISIBLE);
        // The parameter is a local copy, so a new set is stored in the matching field; otherwise
        // every wave would rebuild its animators.
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            if (isRightArrow) {
                mRightArrowAnimatorSet = animatorSet;
            } else {
                mLeftArrowAnimatorSet = animatorSet;
            }
            int containerDuration = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_hide_animation_duration);
            int containerDelay = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_hide_animation_delay);
            ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 0);
            containerAnimator.setDuration(containerDuration).setStartDelay(containerDelay);
            // play() without a relation starts every animator when the set starts, so only the
            // start delays below give the order.
            animatorSet.play(containerAnimator);
            ObjectAnimator arrowAnimatorList[] = new ObjectAnimator[ARROW_COUNT];
            int arrowDuration = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_show_animation_duration);
            int arrowDelay = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_show_animation_delay);
            // Arrows start at delays 0, d and 2d, where d is the arrow delay, so the right row
            // lights up from the arrow nearest the centre outwards.
            if (isRightArrow) {
                for (int idx = 0; idx < ARROW_COUNT; idx++) {
                    arrowAnimatorList[idx] = ObjectAnimator.ofFloat(arrowImageViewList[idx],
                            View.ALPHA, 1);
                    arrowAnimatorList[idx].setDuration(arrowDuration).setStartDelay(arrowDelay
                            * idx);
                    animatorSet.play(arrowAnimatorList[idx]);
                }
            } else {
                // The left row is animated from its last arrow to its first, so in the horizontal
                // row it also runs outward, from the arrow nearest the centre to the leftmost.
                for (int idx = 0; idx < ARROW_COUNT; idx++) {
                    arrowAnimatorList[idx] = ObjectAnimator.ofFloat(
                            arrowImageViewList[ARROW_COUNT - 1 - idx], View.ALPHA, 1);
                    arrowAnimatorList[idx].setDuration(arrowDuration).setStartDelay(arrowDelay
                            * idx);
                    animatorSet.play(arrowAnimatorList[idx]);
                }
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mRightArrowContainer != null && mLeftArrowContainer != null) {
                    }
                }
            });
        }
        // start() replays the reused set from the beginning, including every start delay.
        animatorSet.start();
    }

    /**
     * Does nothing unless the handle container is on screen; isDelayReq chooses between a wave
     * after 1300 ms and one right away.
     */
    private void showArrow(boolean isDelayReq) {
        android.util.secutil.Log.secD(TAG, "showArrow()");
        if (mContainer != null && mContainer.isShown()) {
            android.util.secutil.Log.secD(TAG, "if (mContainer.isShown()) {");
            if (mLeftArrowContainer != null) {
                mLeftArrowContainer.setVisibility(View.VISIBLE);
            }
            if (mRightArrowContainer != null) {
                mRightArrowContainer.setVisibility(View.VISIBLE);
            }
            // The hasMessages check keeps only one self-reposting chain; without it each call
            // would add a chain and the waves would come faster.
            if (mArrowHandler != null && !mArrowHandler.hasMessages(START_WAVE)) {
                android.util.secutil.Log.secD(TAG, "if (mHandler != null && !mHandler.hasMessages(START_WAVE)) {");
                if (isDelayReq) {
                    mArrowHandler.sendEmptyMessageDelayed(START_WAVE, REPEAT_ARROW_ANIMATION_DELAY);
                } else {
                    mArrowHandler.sendEmptyMessage(START_WAVE);
                }
            }
        }
    }

    /**
     * Removing the pending message stops the loop, but a wave already running keeps animating
     * underneath the invisible containers.
     */
    private void hideArrow() {
        android.util.secutil.Log.secD(TAG, "hideArrow()");
        if (mArrowHandler != null) {
            mArrowHandler.removeMessages(START_WAVE);
        }

        if (mLeftArrowContainer != null) {
            mLeftArrowContainer.setVisibility(View.INVISIBLE);
        }

        if (mRightArrowContainer != null) {
            mRightArrowContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Dims the ball and hides the arrows through the handle's INACTIVE state.
     */
    public void inactiveHandle() {
        Log.d(TAG, " inactiveHandle() ");
        if (null != mHandle) {
            mHandle.setState(Handle.STATE_INACTIVE);
        }
    }

    /**
     * Coming from INACTIVE this fades the ball back in, coming from ACTIVE it plays the reset
     * animation, and from NORMAL it does nothing; the arrows come back only on the next showArrow.
     */
    public void activeHandle() {
        Log.d(TAG, " activeHandle() ");
        if (null != mHandle) {
            mHandle.setState(Handle.STATE_NORMAL);
        }
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        mOnTriggerListener = listener;
    }

    /**
     * STOP ends the arrow loop for good by clearing mArrowHandler, so later showArrow calls cannot
     * restart it.
     */
    public void resetContext() {
        Log.d(TAG, "resetContext()");
        if (null != mHandle) {
            mHandle.setState(Handle.STATE_STOP);
        }

        hideArrow();

        if(mContext != null) {
            // Only the outer context is cleared; Handle keeps its own reference, so touch hit
            // testing still reads display metrics after this.
            mContext = null;
        }
    }

    public interface OnTriggerListener {
        int NO_HANDLE = 0;
        int LEFT_HANDLE = 1;
        int RIGHT_HANDLE = 2;

        /**
         *
         * @param v View which has been grabbed/released
         * @param grabbedHandle {NO_HANDLE, LEFT_HANDLE, RIGHT_HANDLE}
         */
        void onGrabbedStateChange(final View v, final int grabbedHandle);

        /**
         * Called from dispatchTriggerEvent with the handle type, either on the DOWN in tap mode or
         * when a drag leaves the target circle.
         */
        void onTrigger(final View v, final int target);

    }

    /**
     * Divides by densityDpi/160 and truncates: at 480 dpi the factor is 3, so 300 px gives 100 dp.
     */
    private int pixelTodp(int pxValue)
    {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        float dpValue = pxValue / (dm.densityDpi / 160f);
        return (int)dpValue;
    }

    /**
     * Truncates toward zero: at density 3.0, 21 dp gives 63 px and -60 dp gives -180 px.
     */
    private int dpToPixel(int dp) {
        int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
        return pixel;
    }

    /**
     * Builds the ball, circles and arrow rows inside mContainer, and holds the state machine the
     * outer touch code drives. Its mContext, mTopOffset, colour fields and message codes shadow
     * the outer ones, which keep the same 100 and 101 values.
     */
    private class Handle {

        private ViewGroup mParent;
        private TabCircle mTabCircle;
        private TargetCircle mTargetCircle;
        private int mHandleType = OnTriggerListener.NO_HANDLE;
        private final String TAG = "BriefOnTV_AlarmSlidingTab:Handle";

        private final int MAKE_TARGET_DURATION = 400;
        private final int RESET_DURATION = 200;

        private final int SECOND_WAVE_DELAY = 150;
        private final int START_WAVE = 100;
        private final int STOP_THREAD = 101;

        private Context mContext = null;
        private int mCurrentState;
        private int mTopOffset = 0;

        private int mTapCircleColor;
        private int mCircleColor;

        private FrameLayout mMorphingContainer;

        /**
         * The type is stored only to be passed to the trigger listener.
         */
        public Handle (final Context context, final ViewGroup parent, final int type) {
            mContext = context;
            mParent = parent;
            mHandleType = type;
        }

        public void makeLayout() {
            Log.d(TAG, " makeLayout()");
            mCurrentState = STATE_NORMAL;
            final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            // The diameter is four fifths of the shorter screen side: on a 1080 by 2220 screen it
            // is 864.
            diameter = Math.min(metrics.widthPixels, metrics.heightPixels) * 4 / 5;

            mContainer = new FrameLayout(mContext);
            mSlideBall = new ImageView(mContext);
            mSlideBallbg = new ImageView(mContext);

            // The container is square and larger than the diameter by 9/50 of it, so 864 gives 864
            // + 155 = 1019 px per side.
            int x_Diameter = diameter + diameter * 9 / 50;
            int y_Diameter = diameter + diameter * 9 / 50;

            //Container layout
            LayoutParams containerParams = new LayoutParams(x_Diameter, y_Diameter);
            containerParams.bottomMargin = dpToPixel(21);
            // Tablets use a negative margin, so the container extends 60 dp past the bottom edge.
            if (Utils.isTablet()) {
                int bottomMargin = dpToPixel(-60);
                containerParams.bottomMargin = bottomMargin;
            }
            containerParams.addRule(ALIGN_PARENT_BOTTOM);
            containerParams.addRule(CENTER_IN_PARENT);
            containerParams.addRule(CENTER_VERTICAL);
            //Inner layout
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // The ball icon has a fixed size, 66 dp on phones and 123 dp on tablets, whatever the
            // diameter.
            int ballSizeDp = 66;
            if (Utils.isTablet()) {
                ballSizeDp = 123;
            }
            FrameLayout.LayoutParams xBoxlayoutParam = new FrameLayout.LayoutParams(dpToPixel(ballSizeDp),
                    dpToPixel(ballSizeDp), Gravity.CENTER);

            //set clock alarm cancel ic
            mSlideBall.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
            mSlideBall.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));
            mSlideBallbg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);
            // The spoken description joins the dismiss word, the button word and the swipe hint.
            mSlideBall.setContentDescription(getResources().getString(R.string.dismiss) + " "
                    + getResources().getString(R.string.button) + ", "
                    + getResources().getString(R.string.alarm_alert_dismiss_swipe_comment));

            // Both colours must be set before the circles are built below, because their paints
            // read mTapCircleColor in their init.
            mTapCircleColor = getResources().getColor(R.color.alarm_cancel_tap_circle_color);
            mCircleColor = getResources().getColor(R.color.alarm_cancel_circle_color);
            Log.d(TAG, " makeLayout()");
            // Children added first draw beneath the rest: the arrows sit lowest, then the tab
            // circle, the target circle, the ball background and, on top, the ball.
            makeAlarmLeftArrowViews(mContainer, diameter);
            makeArrowViews(mContainer, diameter);
            // The tab circle radius is 9/50 of the diameter, about 155.5 px for 864, and it is
            // also the radius for hit testing.
            mTabCircle = new TabCircle(mContext, diameter * 9 / 50F);
            mTabCircle.setVisibility(View.INVISIBLE);
            mContainer.addView(mTabCircle, layoutParams);
            // The target radius is the diameter divided by 2.57, about 336.2 px for 864; a drag
            // past it triggers.
            mTargetCircle = new TargetCircle(mContext, diameter / 2.57F);
            mTargetCircle.setVisibility(View.INVISIBLE);
            mContainer.addView(mTargetCircle, layoutParams);
            mContainer.addView(mSlideBallbg, layoutParams);
            mContainer.addView(mSlideBall, xBoxlayoutParam);

            mContainer.setLayoutParams(containerParams);
            mParent.addView(mContainer);
        }

        /**
         * Builds three arrow images in a horizontal row at the left of the container. Each arrow
         * has a fixed image alpha that brightens toward the outer edge, and the wave then animates
         * the separate view alpha over it.
         */
        private void makeAlarmLeftArrowViews(FrameLayout container, int diameter) {
            android.util.secutil.Log.secD(TAG, "makeAlarmLeftArrowViews");
            mLeftArrowContainer = new LinearLayout(mContext);
            mLeftArrowImageViewList = new ImageView[ARROW_COUNT];
            int pxwidth = 8;
            int pxheight = 16;
            if(Utils.isTablet()){
                pxwidth = 15;
                pxheight = 29;
            }
            mArrowLeftImage = BitmapFactory.decodeResource(getResources(), mLeftArrowRes);
            int layoutGravity = Gravity.LEFT | Gravity.CENTER;
            for (int idx = 0; idx < ARROW_COUNT; idx++) {
                mLeftArrowImageViewList[idx] = new ImageView(mContext);
                // ImageView.setAlpha(int) sets the image alpha: index 0 gets 255, index 1 gets 204
                // and index 2 gets 153, so the leftmost arrow is the brightest.
                int alpha = (int) ((1 - (20 * idx) / 100.0F ) * 255);
                if (mLeftArrowImageViewList[idx] != null) {
                    mLeftArrowImageViewList[idx].setImageBitmap(mArrowLeftImage);
                    mLeftArrowImageViewList[idx].setAlpha(alpha);
                }

                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        dpToPixel(pxwidth), dpToPixel(pxheight), layoutGravity);
                // Only the first two arrows get a 5 dp right margin, so the gap falls between
                // arrows and not after the last one.
                if(idx < 2) {
                    imageViewParams.rightMargin = dpToPixel(5);
                }
                mLeftArrowContainer.addView(mLeftArrowImageViewList[idx], imageViewParams);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, layoutGravity);
            container.addView(mLeftArrowContainer, layoutParams);

            // After addView the layout params are the FrameLayout ones, which extend
            // MarginLayoutParams, so the cast holds and the margin is applied by setting them
            // back.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) mLeftArrowContainer.getLayoutParams();
            if(Utils.isTablet())
            {
                Log.d(TAG, "IsTabletArrowLeft :"+ diameter);
                // The tablet margin is in raw pixels: a diameter of 1600 gives 175 + 14400/190 =
                // 175 + 75 = 250 px.
                lp.leftMargin = 175 + diameter * 9/190;
            } else {
                lp.leftMargin = (int) ((getResources().getDimension(R.dimen.alarm_alert_left_arrow_left_right_margin)));
            }

            mLeftArrowContainer.setLayoutParams(lp);
        }

        /**
         * Mirrors the left row on the right side with the cancel arrow image, so here the
         * rightmost arrow gets full image alpha.
         */
        private void makeArrowViews(FrameLayout container, int diameter) {
            android.util.secutil.Log.secD(TAG, "makeArrowViews diameter " + diameter);
            mRightArrowContainer = new LinearLayout(mContext);
            mRightArrowImageViewList = new ImageView[ARROW_COUNT ];
            int pxwidth = 8;
            int pxheight = 16;
            if(Utils.isTablet()){
                pxwidth = 15;
                pxheight = 29;
            }

            int paddingLpValue = 280;
            int marginValue = diameter * 17/180;
            mArrowRightImage = BitmapFactory.decodeResource(getResources(),mRightArrowRes);
            android.util.secutil.Log.secD(TAG, "paddingLpValue = " + paddingLpValue);
            android.util.secutil.Log.secD(TAG, "marginValue = " + marginValue);

            int layoutGravity = Gravity.RIGHT | Gravity.CENTER;
            for (int idx = 0; idx < ARROW_COUNT; idx++) {
                mRightArrowImageViewList[idx] = new ImageView(mContext);
                // The alpha ramp is reversed: index 0 gets 153, index 1 gets 204 and index 2 gets
                // 255.
                int alpha = (int) ((1- (20 * (ARROW_COUNT - idx - 1)) / 100.0F) * 255) ;
                if (mRightArrowImageViewList[idx] != null) {
                    mRightArrowImageViewList[idx].setImageBitmap(mArrowRightImage);
                    mRightArrowImageViewList[idx].setAlpha(alpha);
                } else {
                    continue;
                }

                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        dpToPixel(pxwidth), dpToPixel(pxheight), layoutGravity);
                if(idx < 2)
                    imageViewParams.rightMargin = dpToPixel(5);
                mRightArrowContainer.addView(mRightArrowImageViewList[idx], imageViewParams);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, layoutGravity);
            container.addView(mRightArrowContainer, layoutParams);

            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) mRightArrowContainer.getLayoutParams();
            if(Utils.isTablet())
            {
                Log.d(TAG, "IsTabletArrowRight : "+ diameter);
                lp.rightMargin = 175 + diameter * 9/190;
            } else {
                // On phones the right margin is a fixed 320 px, not scaled by density or diameter.
                lp.rightMargin = 320;
                lp.topMargin = 0;
            }
            mRightArrowContainer.setLayoutParams(lp);
        }

        /**
         * NORMAL is idle, ACTIVE follows a drag, INACTIVE is dimmed and ignores nothing by itself,
         * and STOP ends the arrow loop.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_INACTIVE = 2;
        public static final int STATE_STOP = 3;

        /**
         * Set in makeLayout and zero before it runs.
         */
        private int diameter;

        /**
         * Filled, translucent circle the finger must leave to trigger; its paint alpha 102 is set
         * after setColor, because setColor replaces the alpha with the colour's own.
         */
        public class TargetCircle extends View {
            private float mRadius;
            private float mFRadius;
            private Paint mLinePaint;
            private final String TAG = "AlarmSlidingTab:TargetCircle";

            public TargetCircle(final Context cont, final float radius) {
                super(cont);
                init(radius);
            }
            private void init(final float radius) {
                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mTapCircleColor);
                setDrawable();
                mLinePaint.setStyle(Paint.Style.FILL);
                mLinePaint.setAlpha(102);
                mRadius = radius;
                mLinePaint.setStrokeWidth(3);
                mFRadius = mRadius;
            }

            /**
             * Only IsMax decides the result: it restores the built radius, or else sets a radius
             * 30 px smaller.
             */
            public void setRadius(boolean IsMax, final float radius){
                if(IsMax) {
                    mRadius = mFRadius;
                } else {
                    mRadius = mFRadius - 30;
                }
                invalidate();
            }

            public void setDrawable(){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inSampleSize = 1;
                options.inPurgeable = true;
            }
            /**
             * Triggers on or outside the edge: for a radius of 336.2, a point 340 px from the
             * centre gives a ratio of about 1.01.
             */
            public boolean isThresholdReached(final float x, final float y) {
                return (getTargetProximityRatio(x, y) >= 1.00);
            }

            /**
             * The centre comes from screen coordinates minus the handle's top offset on y, so it
             * can be compared with touch points local to the AlarmSlidingTab.
             */
            public double getTargetProximityRatio(final float x, final float y) {
                int[] tmpPos = new int[2];
                this.getLocationOnScreen(tmpPos);

                final float pivotX = tmpPos[0] + this.getWidth() / 2;
                final float pivotY = tmpPos[1] + this.getHeight() / 2 - mTopOffset;

                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);
                final double posLength = Math.sqrt(dx * dx + dy * dy);
                final double ratio = posLength / mRadius;

                return ratio;
            }

            @Override
            public void onDraw(final Canvas canvas) {
                canvas.drawCircle(this.getWidth() / 2f, this.getHeight() / 2f,
                        mRadius, mLinePaint);
            }
        }

        /**
         * Filled circle under the ball that serves as the touch target and, during a drag, grows
         * to reach the finger.
         */
        public class TabCircle extends View {
            private Paint mLinePaint;
            private float mRadius;
            private float mFRadius;
            private float mRadiusInCircle;
            private final String TAG = "AlarmSlidingTab:TabCircle";

            public TabCircle(final Context cont,final float radius) {
                super(cont);
                init(radius);
            }

            /**
             * An int overload that only changes the paint alpha, so it takes effect at the next
             * draw.
             */
            public void setAlpha(final int alpha) {
                if (null != mLinePaint) {
                    mLinePaint.setAlpha(alpha);
                }
            }

            private void init(final float radius) {
                mLinePaint = new Paint();
                mLinePaint.setAntiAlias(true);
                mLinePaint.setColor(mTapCircleColor);
                mLinePaint.setStyle(Paint.Style.FILL);
                // Alpha 204 is set after setColor for the same reason as in the target circle.
                mLinePaint.setAlpha(204);
                mLinePaint.setStrokeWidth(6);
                mFRadius = radius;
                mRadius = radius;
                // mRadiusInCircle never changes after init, so the hit test keeps the original
                // size even while mRadius follows a drag.
                mRadiusInCircle = radius;
            }

            /**
             * IsMax restores the original radius; otherwise the radius becomes half of the
             * morphing_effect_circle_size dimension.
             */
            public void setRadius(boolean IsMax, final float radius){
                if(IsMax) {
                    mRadius = mFRadius;
                } else {
                    float small_dia = Handle.this.mContext.getResources().getDimension(R.dimen.morphing_effect_circle_size);
                    mRadius = small_dia / 2;
                    Log.d(TAG, " setRadius() : " + small_dia);
                }
                invalidate();
            }

            /**
             * True when the point is strictly inside the original radius.
             */
            public boolean isInCircle(final float x, final float y) {
                int[] tmpPos = new int[2];
                this.getLocationOnScreen(tmpPos);

                final float pivotX = tmpPos[0] + this.getWidth() / 2;
                final float pivotY = tmpPos[1] + this.getHeight() / 2 - mTopOffset;

                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);
                final double posLength = Math.sqrt(dx * dx + dy * dy);
                final double ratio = posLength / mRadiusInCircle;

                Log.d(TAG, "isInCircle - x : " + x + " y : " + y +" ratio : " + ratio);
                if (ratio < 1.00) {
                    return true;
                } else {
                    return false;
                }
            }

            /**
             * Distance in pixels from the circle centre to the point; processMoveEvent uses it as
             * the drawn radius.
             */
            public double getLengthToTarget(final float x,final float y) {
                int[] tmpPos = new int[2];
                this.getLocationOnScreen(tmpPos);

                final float pivotX = tmpPos[0] + this.getWidth() / 2;
                final float pivotY = tmpPos[1] + this.getHeight() / 2 - mTopOffset;

                final double dx = Math.abs(x - pivotX);
                final double dy = Math.abs(y - pivotY);

                return Math.sqrt(dx * dx + dy * dy);
            }

            @Override
            public void onDraw(final Canvas canvas) {
                canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2,
                        mRadius, mLinePaint);
            }
        }

        public int getState() {
            return mCurrentState;
        }

        /**
         * The previous state decides what NORMAL does, so callers set states in order; setting the
         * same state again repeats its effects, except NORMAL after NORMAL.
         */
        public void setState(final int state) {
            int preState = mCurrentState;
            mCurrentState = state;
            Log.d(TAG, "setState prev: " + preState + " : " + mCurrentState);

            switch (mCurrentState) {
                case STATE_ACTIVE:
                    showTarget();
                    break;
                case STATE_NORMAL:
                    if (preState == STATE_ACTIVE) {
                        reset();
                    } else if(preState == STATE_INACTIVE) {
                        setEnable();
                    }
                    break;
                case STATE_INACTIVE:
                    setDisable();
                    break;
                case STATE_STOP:
                    Log.d(TAG, "STATE_STOP");
                    if (mArrowHandler != null) {
                        mArrowHandler.removeMessages(START_WAVE);
                        mArrowHandler.sendEmptyMessage(STOP_THREAD);
                        mArrowHandler = null;
                    }
                    break;
            }
        }

        /**
         * In tap mode the trigger fires here and no animation runs; in swipe mode both circles
         * grow from half size and fade in over 400 ms.
         */
        private void showTarget() {
            Log.d(TAG, " showTarget()");
            if (mIsSingTapMode) {
                dispatchTriggerEvent(mHandleType);
            } else {
                AnimationSet aniSet = new AnimationSet(true);
                // Both pivots use the width; the circles use default measuring in a square
                // container, so the width equals the height and the pivot is the centre.
                ScaleAnimation scaleAni = new ScaleAnimation(0.5f, 1.f, 0.5f, 1.f,
                        mTargetCircle.getWidth() / 2.f, mTargetCircle.getWidth() / 2.f);
                aniSet.addAnimation(scaleAni);
                AlphaAnimation alphaAni = new AlphaAnimation(0.f, 1.f);
                aniSet.addAnimation(alphaAni);
                aniSet.setDuration(MAKE_TARGET_DURATION);
                aniSet.setInterpolator(DECELERATE_INTERPOLATOR);
                // fillAfter keeps both circles at full scale and opacity after the 400 ms instead
                // of snapping back.
                aniSet.setFillAfter(true);
                mTargetCircle.startAnimation(aniSet);
                // One AnimationSet is started on both circles, so they scale and fade together.
                mTabCircle.startAnimation(aniSet);

                mTabCircle.setVisibility(View.VISIBLE);
                mTargetCircle.setVisibility(View.VISIBLE);

                // The old background's callback is detached and the view cleared before the same
                // background and icon are loaded again, with the tint reapplied.
                if (mSlideBallbg != null) {
                    final Drawable d1 = mSlideBallbg.getBackground();
                    if (null != d1) {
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
                    final Drawable d1 = mSlideBall.getBackground();
                    if (null != d1) {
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
        }

        /**
         * Reverses showTarget with an accelerating shrink and fade, then sets both circles
         * invisible and reloads the ball drawables the same way.
         */
        private void reset() {

            Log.d(TAG, "reset()");

            AnimationSet aniSet = new AnimationSet(true);
            ScaleAnimation scaleAni = new ScaleAnimation(1.f, 0.5f, 1.f, 0.5f,
                    mTargetCircle.getWidth() / 2.f, mTargetCircle.getWidth() / 2.f);
            aniSet.addAnimation(scaleAni);
            AlphaAnimation alphaAni = new AlphaAnimation(1.f, 0.f);
            aniSet.addAnimation(alphaAni);
            aniSet.setDuration(MAKE_TARGET_DURATION);
            aniSet.setInterpolator(ACCELERATE_INTERPOLATOR);
            mTargetCircle.clearAnimation();
            mTargetCircle.startAnimation(aniSet);

            mTargetCircle.setVisibility(View.INVISIBLE);

            if (mSlideBallbg != null) {
                final Drawable d1 = mSlideBallbg.getBackground();
                if (null != d1) {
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
                final Drawable d1 = mSlideBall.getBackground();
                if (null != d1) {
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

            Log.e(TAG, "clearAnimation : " + mTopOffset);
            mTabCircle.clearAnimation();
            mTabCircle.startAnimation(aniSet);

            mTabCircle.setVisibility(View.INVISIBLE);
        }

        /**
         * Redraws the tab circle with whatever radius it last had.
         */
        private void invalidateCircle() {
            mTabCircle.invalidate();
        }

        /**
         * Dims the ball to 35% over 200 ms and keeps it dimmed; it also hides the tab circle and
         * stops the arrow loop, while keeping the handler for a later restart.
         */
        private void setDisable() {
            Log.d(TAG, " setDisable() ");
            AlphaAnimation alphaAni = new AlphaAnimation(1.f, 0.35f);
            alphaAni.setDuration(RESET_DURATION);
            alphaAni.setFillAfter(true);
            mSlideBall.startAnimation(alphaAni);

            mTabCircle.setVisibility(View.INVISIBLE);
            hideArrow();
        }

        /**
         * Detaches the drawable's callback, then clears the image, background and resource of the
         * given view.
         */
        private void destroyImageView(final ImageView iv) {
            final Drawable d = iv.getDrawable();
            if (null != d) {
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
         * Fades the ball back from 35% to full over 200 ms; the arrows are not restarted here.
         */
        private void setEnable() {
            Log.d(TAG, "setEnable()");
            AlphaAnimation tabAni = new AlphaAnimation(0.35f, 1.f);
            tabAni.setDuration(RESET_DURATION);
            tabAni.setFillAfter(true);
            mSlideBall.startAnimation(tabAni);
            mTabCircle.setVisibility(View.INVISIBLE);
        }

        /**
         * The event coordinates are local to the AlarmSlidingTab; the circle methods shift their
         * centres to match.
         */
        public void processMoveEvent(final MotionEvent motion) {
            if (mCurrentState == STATE_ACTIVE) {
                final float x = motion.getX();
                final float y = motion.getY();
                if (mTargetCircle.isThresholdReached(x, y)) {
                    Log.d(TAG, "processMoveEvent()");
                    mTargetCircle.clearAnimation();
                    mTabCircle.clearAnimation();
                    mTabCircle.setVisibility(View.INVISIBLE);

                    // Tracking is cleared before the listener runs, so later moves in the same
                    // gesture are not processed.
                    mIsTracking = false;
                    dispatchTriggerEvent(mHandleType);
                } else {
                    // Below the threshold the tab circle is drawn at half alpha with its radius
                    // set to the finger distance, truncated to whole pixels.
                    mTabCircle.setAlpha(127);
                    mTabCircle.mRadius = (int) mTabCircle.getLengthToTarget(x, y);
                    mTabCircle.invalidate();
                }
            }
        }

        /**
         * Also recomputes mTopOffset as screen height minus this view's measured height: 2220
         * minus 2076 gives 144, and a negative result is clamped to 0.
         */
        public boolean isHandleSelected(final float x, final float y) {
            Activity aParent = (Activity) mContext;
            aParent.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
            mTopOffset = mDisplayMetrics.heightPixels - getMeasuredHeight();
            Log.d(TAG, "mTopOffset : " + mTopOffset);
            mTopOffset = mTopOffset < 0 ? 0 : mTopOffset;
            return mTabCircle.isInCircle(x, y);
        }
    }


}
