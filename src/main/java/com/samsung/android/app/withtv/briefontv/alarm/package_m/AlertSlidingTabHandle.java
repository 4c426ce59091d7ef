/*
 * Builds one draggable alarm handle as a FrameLayout: it inflates its layout, sizes itself from
 * the screen and adds itself to the parent AlertSlidingTab. The parent drives it through
 * isHandleSelected, setState and processMoveEvent. setState switches between a resting look, an
 * active look (target circle plus a moving circle) and a dimmed look. Each move event turns the
 * finger's distance from the handle centre into a ratio that scales the moving circle, hides or
 * shows the arrows, and fires the parent's trigger once it reaches 1. While the handle is visible,
 * a Handler on the creating thread's looper replays the left and right arrow fade animation every
 * 1300 ms until its messages are removed.
 */
package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.secutil.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.Utils;

public class AlertSlidingTabHandle extends FrameLayout {
    /**
     * Normal (resting) state.
     */
    public static final int STATE_NORMAL = 0x0;

    /**
     * Active state: the target circle and the moving circle around the tab icon are shown.
     */
    public static final int STATE_ACTIVE = 0x1;

    /**
     * Inactive state: the tab is dimmed and no arrow is shown.
     */
    public static final int STATE_INACTIVE = 0x2;
    /**
     * Only setState acts on this value: it stops the arrow-wave loop and drops the handler, so the
     * waves cannot restart for this instance.
     */
    public static final int STATE_STOP = 0x3;

    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    private final String TAG = "BriefonTV_m_AlertSlidingTab:Handle";

    /**
     * Message codes for mArrowHandler: START_WAVE runs one arrow animation pass and reposts
     * itself, and STOP_THREAD ends that loop.
     */
    private final int START_WAVE = 100;
    private final int STOP_THREAD = 101;

    /**
     * Base size in pixels, taken from the shorter screen side in init. Every hit-test radius and
     * the container size are fractions of it.
     */
    private int diameter;

    private Context mContext = null;
    private AlertSlidingTab mParent = null;
    private ImageView mTab = null;
    private ImageView mTab_bg = null;

    private Bitmap mArrowRightImage;
    private Bitmap mArrowLeftImage;

    private int mCurrentState;
    /**
     * Subtracted from the pivot Y in both hit tests. isHandleSelected sets it to 0 before testing,
     * so the pivot is the plain view centre.
     */
    private int mTopOffset;
    private final int ARROW_COUNT = 3;

    private LinearLayout mLeftArrowContainer = null;
    private LinearLayout mRightArrowContainer;
    private ImageView [] mLeftArrowImageViewList = null;
    private ImageView [] mRightArrowImageViewList;
    private AnimatorSet mLeftArrowAnimatorSet;
    private AnimatorSet mRightArrowAnimatorSet;

    private ImageView mTabCircle = null;
    private ImageView mTargetCircle = null;

    private int mTapCircleColor;
    private int mHandleType = 0;
    private int mLeftArrowRes = R.drawable.alarm_cancel_arrow;
    private int mClearArrowRes = R.drawable.clear_ic_arrow_right;

    private final int REPEAT_ARROW_ANIMATION_DELAY = 1300;

    /**
     * Created without a Looper argument, so its messages run on the thread that constructs this
     * view. That thread is normally the UI thread, which the view and animator calls here need.
     */
    private Handler mArrowHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_WAVE:
                    animateForArrowContainer(mLeftArrowContainer, mLeftArrowImageViewList, mLeftArrowAnimatorSet, false);
                    animateForArrowContainer(mRightArrowContainer, mRightArrowImageViewList, mRightArrowAnimatorSet, true);
                    mTabCircle.setVisibility(View.INVISIBLE);
                    // Reposting from inside its own handling makes the wave repeat. Only
                    // removeMessages(START_WAVE) in hideArrow or setState stops it.
                    mArrowHandler.sendEmptyMessageDelayed(START_WAVE, REPEAT_ARROW_ANIMATION_DELAY);
                    break;
                case STOP_THREAD:
                    // Once mArrowHandler is null, showArrow and hideArrow skip the wave entirely
                    // and it cannot be restarted for this instance.
                    if (mArrowHandler != null) {
                        mArrowHandler.removeMessages(START_WAVE);
                        mArrowHandler = null;
                    }
                    break;
                default:
                    // Unknown message codes fall through to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private final int MAKE_TARGET_DURATION = 400;
    private final int RESET_DURATION = 200;

    public AlertSlidingTabHandle(Context context, AlertSlidingTab parent, int handleType) {
        super(context);
        mContext = context;
        mParent = parent;
        mHandleType = handleType;
        init();
    }

    /**
     * Same as the other constructor, but it also plays the fade-in from 0.35 alpha and starts the
     * arrow waves at once. The coverType argument is not read.
     */
    public AlertSlidingTabHandle(Context context, AlertSlidingTab parent, int handleType, int coverType) {
        super(context);
        mContext = context;
        mParent = parent;
        mHandleType = handleType;
        init();
        setEnable();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming VISIBLE restarts the arrow waves with no delay, and INVISIBLE stops them and
        // hides both containers. Any other visibility value, such as GONE, only logs.
        switch (visibility) {
            case View.VISIBLE:
                Log.secD(TAG, "mContainer View.VISIBLE");
                showArrow(false);
                break;
            case View.INVISIBLE:
                Log.secD(TAG, "mContainer View.INVISIBLE");
                hideArrow();
                break;
            default:
                Log.secD(TAG, "mContainer default");
                break;
        }

    }

    private void init() {
        Log.secD(TAG, "Handle - init()");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.m_alert_sliding_tab, this, true);

        mCurrentState = STATE_NORMAL;
        DisplayMetrics displaySettings = mContext.getResources().getDisplayMetrics();
        // Evaluates as (min * 4) / 5 in integer maths. For example, a 1080x1920 screen gives 4320
        // / 5 = 864.
        diameter = Math.min(displaySettings.widthPixels, displaySettings.heightPixels) * 4/5;
        // The square container is diameter plus 9/50 of it. With diameter 864 that is 864 + 155 =
        // 1019 px, and 9/50 is also the inner hit radius used by isInCircle.
        FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(diameter + diameter * 9 / 50, diameter + diameter * 9 / 50);
        containerParam.gravity = Gravity.BOTTOM;
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        mTab = (ImageView) findViewById(R.id.handleImageView);
        mTab_bg = (ImageView) findViewById(R.id.tabCircle);
        mTabCircle = (ImageView) findViewById(R.id.movingCircle);
        mTargetCircle = (ImageView) findViewById(R.id.targetCircle);

        mTab_bg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);
        mTab.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
        mTab.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));

        mTapCircleColor = getResources().getColor(R.color.alarm_cancel_tap_circle_color);

        mTabCircle.setImageResource(R.drawable.alert_sliding_tab_left_mask_press);
        mTargetCircle.setImageResource(R.drawable.alert_sliding_tab_bg_press);

        // The left arrows must be built first because they create mArrowLeftImage, which
        // makeArrowViews uses for non-dismiss handles.
        makeAlarmLeftArrowViews(this, diameter);
        makeArrowViews(this, diameter);

        mTargetCircle.setVisibility(View.INVISIBLE);
        mTabCircle.setVisibility(View.INVISIBLE);

        setLayoutParams(containerParam);
        // The handle attaches itself to the parent, so callers must not add it again.
        mParent.addView(this);
    }

    private void makeAlarmLeftArrowViews(FrameLayout container, int diameter) {
        Log.secD(TAG, "makeAlarmLeftArrowViews");
        mLeftArrowContainer = (LinearLayout) findViewById(R.id.leftArrowContainer);
        mLeftArrowImageViewList = new ImageView[ARROW_COUNT];

        mArrowRightImage = BitmapFactory.decodeResource(getResources(), mLeftArrowRes);

        // Mirror the arrow horizontally to get the left-pointing image
        Matrix matrix = new Matrix();
        // A scale of -1 on X flips the image horizontally. The arrow drawable is taken to point
        // right, and this gives its left-pointing copy.
        matrix.preScale(-1.0f, 1.0f);
        mArrowLeftImage = Bitmap.createBitmap(mArrowRightImage, 0, 0, mArrowRightImage.getWidth(), mArrowRightImage.getHeight(),
                matrix, false);

        // The IDs are listed from outermost to innermost, so index 0 is leftArrow3.
        // animateForArrowContainer relies on this order for its left-side stagger.
        int[] arrowId = { R.id.leftArrow3, R.id.leftArrow2, R.id.leftArrow1 };

        for(int i = 0; i < ARROW_COUNT; i++) {
            mLeftArrowImageViewList[i] = (ImageView)findViewById(arrowId[i]);
            if (mLeftArrowImageViewList[i] != null) {
                mLeftArrowImageViewList[i].setImageBitmap(mArrowLeftImage);
            }
            // On tablets each arrow gets an extra right margin from resources. The layout params
            // are changed in place and take effect on the next layout pass.
            if (Utils.isTablet() == true) {
                LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) mLeftArrowImageViewList[i].getLayoutParams();
                paramsL.rightMargin = (int)getResources().getDimension(R.dimen.clock_alert_arrow_imageview_margin);
            }
        }
    }

    private void makeArrowViews(FrameLayout container, int diameter) {
        Log.secD(TAG, "makeArrowViews diameter " + diameter);
        mRightArrowContainer = (LinearLayout) findViewById(R.id.rightArrowContainer);
        mRightArrowImageViewList = new ImageView[ARROW_COUNT];

        int paddingLpValue = 280;
        int marginValue = diameter * 11 / 180;
        // For dismiss handles the same cancel-arrow resource is decoded again. mArrowRightImage
        // then holds a fresh unmirrored bitmap for the right-side arrows.
        if (mHandleType == AlertSlidingTab.DISMISS_HANDLE) {
            mArrowRightImage = BitmapFactory.decodeResource(getResources(), mLeftArrowRes);
        }
        Log.secD(TAG, "paddingLpValue = " + paddingLpValue);
        Log.secD(TAG, "marginValue = " + marginValue);

        if (mHandleType == AlertSlidingTab.DISMISS_HANDLE) {
            // Appends a fixed 4x25 px spacer view after the container's existing children, with no
            // weight.
            LinearLayout.LayoutParams paddingLp = new LinearLayout.LayoutParams(4, 25, 0f);
            mRightArrowContainer.addView(new View(mContext), paddingLp);
            int[] arrowId = { R.id.rightArrow3, R.id.rightArrow2, R.id.rightArrow1 };

            for(int i = 0; i < ARROW_COUNT; i++) {
                mRightArrowImageViewList[i] = (ImageView)findViewById(arrowId[i]);
                if (mRightArrowImageViewList[i] != null) {
                    mRightArrowImageViewList[i].setImageBitmap(mArrowRightImage);
                }
                if (Utils.isTablet() == true) {
                    LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) mRightArrowImageViewList[i].getLayoutParams();
                    paramsR.rightMargin = (int)getResources().getDimension(R.dimen.clock_alert_arrow_imageview_margin);
                }
            }
        } else {
            // Other handle types get three detached ImageViews with the mirrored image. This keeps
            // every array slot non-null, which animateForArrowContainer needs because it calls
            // setAlpha on each entry.
            for(int i = 0; i < ARROW_COUNT; i++) {
                mRightArrowImageViewList[i] = new ImageView(mContext);
                if (mRightArrowImageViewList[i] != null) {
                    mRightArrowImageViewList[i].setImageBitmap(mArrowLeftImage);
                }
            }

        }
    }

    /**
     * Shows both arrow containers and starts the wave loop, but only if the handler still exists
     * and no START_WAVE is already queued, so a second loop is never started. When Utils.isJapan()
     * is true, the containers are shown but no wave starts. A delayed start waits 300 ms.
     */
    private void showArrow(boolean isDelayReq) {
        Log.secD(TAG, "showArrow() isDelayReq = " + isDelayReq);
        if (mLeftArrowContainer != null) {
            Log.secD(TAG, "if (mLeftArrowContainer != null) {");
            mLeftArrowContainer.setVisibility(View.VISIBLE);
        }
        mRightArrowContainer.setVisibility(View.VISIBLE);

        if (mArrowHandler != null && !mArrowHandler.hasMessages(START_WAVE)) {
            Log.secD(TAG, "if (mArrowHandler != null && !mArrowHandler.hasMessages(START_WAVE)) {");
            if (!Utils.isJapan()) {
                if (isDelayReq) {
                    if (!Utils.isJapan()) {
                        mArrowHandler.sendEmptyMessageDelayed(START_WAVE, 300);
                    }
                } else {
                    mArrowHandler.sendEmptyMessage(START_WAVE);
                }
            }
        }
    }

    /**
     * Cancels any queued wave pass before hiding the containers, so the next START_WAVE cannot
     * show them again.
     */
    private void hideArrow() {
        Log.secD(TAG, "hideArrow()");
        if (mArrowHandler != null) {
            mArrowHandler.removeMessages(START_WAVE);
        }

        if (mLeftArrowContainer != null) {
            mLeftArrowContainer.setVisibility(View.INVISIBLE);
        }
        mRightArrowContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs one pass of the arrow wave. It ends a running set, sets every arrow to alpha 0 and
     * shows the container at full alpha. It then fades the arrows in one after another while the
     * whole container fades out after its own delay. The AnimatorSet argument is a local copy, so
     * a set built here is not stored back into the caller's field.
     */
    private synchronized void animateForArrowContainer(LinearLayout container,
                                                       ImageView [] arrowImageViewList,
                                                       AnimatorSet animatorSet,
                                                       boolean isRightArrow) {
        if (container == null) {
            return;
        }
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.end();
            }
        }

        // Arrows start transparent on every pass, so each one visibly fades in again.
        for (int i = 0; i < ARROW_COUNT; i++) {
            arrowImageViewList[i].setAlpha(0f);
        }

        container.setAlpha(1f);
        container.setVisibility(View.VISIBLE);

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();

            int containerDuration = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_hide_animation_duration);
            int containerDelay = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_hide_animation_delay);

            ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(container, View.ALPHA, 0f);
            containerAnimator.setDuration(containerDuration).setStartDelay(containerDelay);
            animatorSet.play(containerAnimator);

            ObjectAnimator [] arrowAnimatorList = new ObjectAnimator [ARROW_COUNT];
            int arrowDuration = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_show_animation_duration);
            int arrowDelay = mContext.getResources().getInteger(
                    R.integer.slidingtab_arrow_show_animation_delay);
            if (isRightArrow) {
                for (int i = 0; i < ARROW_COUNT; i++) {
                    arrowAnimatorList[i] = ObjectAnimator.ofFloat(arrowImageViewList[i],View.ALPHA, 1f);
                    // The start delays are 0, d and 2d, so index 0 (the outermost right arrow,
                    // rightArrow3) appears first and the inner arrows follow.
                    arrowAnimatorList[i].setDuration(arrowDuration).setStartDelay(arrowDelay * i);
                    animatorSet.play(arrowAnimatorList[i]);
                }
            } else {
                for (int i = 0; i < ARROW_COUNT; i++) {
                    // The array is read in reverse, so the innermost left arrow (leftArrow1)
                    // appears first. With delay d, leftArrow1 starts at 0, leftArrow2 at d and
                    // leftArrow3 at 2d.
                    arrowAnimatorList[i] = ObjectAnimator.ofFloat(arrowImageViewList[ARROW_COUNT - 1 - i], View.ALPHA, 1f);
                    arrowAnimatorList[i].setDuration(arrowDuration).setStartDelay(arrowDelay * i);
                    animatorSet.play(arrowAnimatorList[i]);
                }
            }
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener on either side's set hides both containers when that set ends.
                    mRightArrowContainer.setVisibility(View.INVISIBLE);
                    mLeftArrowContainer.setVisibility(View.INVISIBLE);
                }
            });
        }

        animatorSet.start();
    }

    /**
     * Moves the handle to fixed margin offsets from resources while keeping its current size, so
     * it must run after the view has been measured and laid out.
     */
    public void makeLayout() {
        int leftHandleTop = (int)getResources().getDimension(R.dimen.clock_alert_slidingtab_layout_margin_top);
        int leftHandleLeft = (int)getResources().getDimension(R.dimen.clock_alert_slidingtab_layout_margin_left);

        layout(leftHandleLeft, leftHandleTop, leftHandleLeft + getWidth(), leftHandleTop + getHeight());
    }

    /**
     * The previous state decides what NORMAL means. Coming from ACTIVE it plays the reset
     * animation, coming from INACTIVE it restores full opacity, and otherwise it does nothing.
     */
    public void setState(int newState) {
        int preState = mCurrentState;
        mCurrentState = newState;

        switch (mCurrentState) {
            case STATE_NORMAL:
                if (preState == STATE_ACTIVE) {
                    reset();
                } else if (preState == STATE_INACTIVE) {
                    setEnable();
                }
                break;
            case STATE_ACTIVE:
                showTarget();
                break;
            case STATE_INACTIVE:
                setDisable();
                break;
            case STATE_STOP:
                if (mArrowHandler != null) {
                    mArrowHandler.removeMessages(START_WAVE);
                    // After removing queued waves the handler field is set to null right away.
                    // Both showArrow and hideArrow check for null, so they stop touching the
                    // handler.
                    mArrowHandler.sendEmptyMessage(STOP_THREAD);
                    mArrowHandler = null;
                }
                break;
            default:
                break;
        }
    }

    public int getState() {
        return mCurrentState;
    }

    private void showTarget() {
        Log.secD(TAG, " showTarget()");

        // In single-tap mode, touching the handle triggers the parent's action at once with no
        // target animation.
        if (mParent.getSingTapMode()) {
            mParent.dispatchTriggerEvent(mHandleType);

        } else {
            AnimationSet aniSet = new AnimationSet(true);
            // Grows from half size to full size, pivoting at half the target circle's width on
            // both axes. The same AnimationSet instance is started on both the target circle and
            // the moving circle, so they animate in step. setFillAfter keeps the final full-size,
            // opaque frame.
            ScaleAnimation scaleAni = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, mTargetCircle.getWidth() / 2.0f,
                    mTargetCircle.getWidth() / 2.0f);
            aniSet.addAnimation(scaleAni);

            AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
            aniSet.addAnimation(alphaAni);
            aniSet.setDuration(MAKE_TARGET_DURATION);
            aniSet.setInterpolator(DECELERATE_INTERPOLATOR);
            aniSet.setFillAfter(true);
            mTargetCircle.startAnimation(aniSet);
            mTabCircle.startAnimation(aniSet);
            mTabCircle.setVisibility(View.VISIBLE);
            mTargetCircle.setVisibility(View.VISIBLE);

            if (mTab_bg != null) {
                Drawable d = mTab_bg.getBackground();
                if (d != null) {
                    try {
                        // The old background drawable's callback is cleared before the background
                        // is removed, so the drawable no longer holds a reference to the view. An
                        // exception here is only logged.
                        d.setCallback(null);
                    } catch (Exception e) {
                        Log.secE(TAG, "Exception : " + e.toString());
                    }
                }

                mTab_bg.setImageDrawable(null);
                mTab_bg.setBackground(null);
                mTab_bg.setBackgroundResource(0);
            }

            if (mTab != null) {
                Drawable d = mTab.getBackground();
                if (d != null) {
                    try {
                        d.setCallback(null);
                    } catch (Exception e) {
                        Log.secE(TAG, "Exception : " + e.toString());
                    }
                }

                mTab.setImageDrawable(null);
                mTab.setBackground(null);
                mTab.setBackgroundResource(0);
            }

            // Only dismiss handles get their background, icon and tint back after the clear above,
            // so other handle types are left blank.
            if (mHandleType == AlertSlidingTab.DISMISS_HANDLE) {
                mTab_bg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);
                mTab.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
                mTab.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));
            }
        }
    }

    /**
     * Reverses showTarget: both circles shrink from full size to half while fading out, with
     * acceleration. With no fill-after, they snap back when the animation ends. The target circle
     * ends INVISIBLE, but the moving circle ends VISIBLE. The arrows restart after a 300 ms delay.
     */
    private void reset() {
        Log.secD(TAG, "reset()");

        AnimationSet aniSet = new AnimationSet(true);
        ScaleAnimation scaleAni = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, mTargetCircle.getWidth() / 2.0f,
                mTargetCircle.getWidth() / 2.0f);
        aniSet.addAnimation(scaleAni);

        AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
        aniSet.addAnimation(alphaAni);
        aniSet.setDuration(MAKE_TARGET_DURATION);
        aniSet.setInterpolator(ACCELERATE_INTERPOLATOR);
        mTargetCircle.clearAnimation();
        mTargetCircle.startAnimation(aniSet);
        mTargetCircle.setVisibility(View.INVISIBLE);

        if (mTab_bg != null) {
            Drawable d = mTab_bg.getBackground();
            if (d != null) {
                try {
                    d.setCallback(null);
                } catch (Exception e) {
                    Log.secE(TAG, "Exception : " + e.toString());
                }
            }

            mTab_bg.setImageDrawable(null);
            mTab_bg.setBackground(null);
            mTab_bg.setBackgroundResource(0);
        }

        if (mTab != null) {
            Drawable d = mTab.getBackground();
            if (d != null) {
                try {
                    d.setCallback(null);
                } catch (Exception e) {
                    Log.secE(TAG, "Exception : " + e.toString());
                }
            }

            mTab.setImageDrawable(null);
            mTab.setBackground(null);
            mTab.setBackgroundResource(0);
        }

        mTabCircle.clearAnimation();
        mTabCircle.startAnimation(aniSet);
        mTabCircle.setVisibility(View.VISIBLE);

        if (mHandleType == AlertSlidingTab.DISMISS_HANDLE) {
            mTab_bg.setBackgroundResource(R.drawable.alarm_btn_dismiss_left_bg);
            mTab.setImageDrawable(getResources().getDrawable(R.drawable.clock_alarm_cencel_ic));
            mTab.getDrawable().setTint(getResources().getColor(R.color.alarm_cancel_ic_tintcolor));
        }
        showArrow(true);
    }

    public void invalidateCircle() {
        mTabCircle.invalidate();
    }

    private void setDisable() {
        Log.secD(TAG, " setDisable() ");
        // Dims the tab icon to 35% opacity and keeps it there with fill-after. It also stops the
        // arrow waves, so an inactive handle shows no motion.
        AlphaAnimation alphaAni = new AlphaAnimation(1, 0.35f);
        alphaAni.setDuration(RESET_DURATION);
        alphaAni.setFillAfter(true);
        mTab.startAnimation(alphaAni);
        mTabCircle.setVisibility(View.INVISIBLE);
        hideArrow();
    }

    private void setEnable() {
        Log.secD(TAG, "setEnable()");
        // Fades the icon from 35% back to full opacity. The arrows restart immediately.
        AlphaAnimation tabAni = new AlphaAnimation(0.35f, 1);
        tabAni.setDuration(RESET_DURATION);
        tabAni.setFillAfter(true);
        mTab.startAnimation(tabAni);
        mTabCircle.setVisibility(View.INVISIBLE);
        showArrow(false);
    }

    /**
     * Does nothing unless the handle is ACTIVE. For example, with diameter 864 the trigger radius
     * is 864 / 2.57 ≈ 336 px. A finger about 67 px from the centre (ratio 0.2) hides the arrows,
     * one 168 px away shows the moving circle at half scale, and one 336 px or more triggers.
     */
    public void processMoveEvent(MotionEvent motion) {
        if (mCurrentState == STATE_ACTIVE) {
            float x = motion.getX();
            float y = motion.getY();
            if (isThresholdReached(x, y)) {
                mTargetCircle.clearAnimation();
                mTabCircle.clearAnimation();

                // Collapsing the moving circle to zero scale hides any leftover size from the drag
                // before the trigger is sent.
                mTabCircle.setScaleX(0f);
                mTabCircle.setScaleY(0f);
                mTabCircle.setVisibility(View.INVISIBLE);

                // The parent is told to stop tracking before the trigger is dispatched, and its
                // grabbed state is cleared afterwards.
                mParent.setIsTracking(false);
                mParent.dispatchTriggerEvent(mHandleType);
                mParent.setGrabbedState(0);
            } else {
                if (needToHideArrow(x, y)) {
                    hideArrow();
                } else {
                    showArrow(false);
                }
                updateMovingCircle(x, y);
            }
        }
    }

    /**
     * Proximity ratio at or above which the arrows are hidden during a drag. At 0.2 this is one
     * fifth of the trigger radius.
     */
    double mReachedRatioForArrow = 0.2;
    public boolean needToHideArrow(float x, float y) {
        double ratio = getTargetProximityRatio(x, y);
        return (ratio >= mReachedRatioForArrow);
    }

    /**
     * The moving circle's scale equals the proximity ratio, so it grows linearly with drag
     * distance. At ratio 1 it reaches full size, exactly when isThresholdReached fires.
     */
    private void updateMovingCircle(float x, float y) {
        Log.secD(TAG,"updateMovingCircle : " + mCurrentState);
        if (mCurrentState == STATE_ACTIVE) {
            if (mTabCircle.getVisibility() != View.VISIBLE) {
                mTabCircle.setVisibility(View.VISIBLE);
            }
            double ratio = getTargetProximityRatio(x, y);

            Log.secD(TAG, "updateMovingCircle Ratio: " + ratio);

            mTabCircle.setScaleX((float) ratio);
            mTabCircle.setScaleY((float) ratio);
        }
    }

    /**
     * Hit test for starting a drag. It resets the top offset to 0 and checks whether the point
     * lies within the inner radius of the handle centre.
     */
    public boolean isHandleSelected(float x, float y) {
        mTopOffset = 0;
        Log.secD(TAG, "mTopOffset : " + mTopOffset);
        if (mTopOffset < 0 ) {
            mTopOffset = 0;
        }
        return isInCircle(x, y);
    }

    public boolean isThresholdReached(float x, float y) {
        return getTargetProximityRatio(x, y) >= 1;
    }

    /**
     * Returns the straight-line distance from the view's on-screen centre, divided by diameter /
     * 2.57. The centre comes from getLocationOnScreen, so x and y must be screen coordinates. The
     * ratio is 0 at the centre and 1 at the trigger radius, with no upper bound.
     */
    public double getTargetProximityRatio(float x, float y) {
        final int[] tmpPos = new int[2];
        getLocationOnScreen(tmpPos);

        // getWidth() / 2 uses integer division, so an odd width drops the half pixel before the
        // value becomes a float.
        float pivotX = tmpPos[0] + getWidth() / 2;
        float pivotY = tmpPos[1] + getHeight() / 2 - mTopOffset;

        float radius = (diameter / 2.57f);
        double dx = Math.abs(x - pivotX);
        double dy = Math.abs(y - pivotY);

        double posLength = Math.sqrt(dx * dx + dy * dy);
        Log.secD(TAG, "posLength: " + posLength + " radius: " + radius);
        double ratio = posLength / radius;

        return ratio;
    }

    public boolean isInCircle(float x, float y) {
        final int[] tmpPos = new int[2];
        getLocationOnScreen(tmpPos);

        // The inner radius is diameter × 9 / 50 in float maths. With diameter 864 that is 155.52
        // px, and a point counts as inside only when its distance is strictly below that.
        float radiusInCircle = diameter * 9 / 50.0f;

        float pivotX = tmpPos[0] + getWidth() / 2;
        float pivotY = tmpPos[1] + getHeight() / 2 - mTopOffset;

        double dx = Math.abs(x - pivotX);
        double dy = Math.abs(y - pivotY);

        double posLength = Math.sqrt(dx * dx + dy * dy);

        double ratio = posLength / radiusInCircle;

        Log.secD(TAG,"isInCircle - x : " + x + " y : " + y + " ratio : " + ratio);

        if (ratio < 1)
            return true;
        return false;
    }

    /**
     * Converts density-independent pixels to pixels using the current display density, then
     * truncates the result. For example, at density 3.0, 10 dp gives 30 px.
     */
    private int dpToPixel(int dp) {
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());

        return px;
    }
}
