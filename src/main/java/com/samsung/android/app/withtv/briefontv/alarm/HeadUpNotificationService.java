/*
 * Shows a popup window at the top of the screen as soon as the service is created, fades and
 * slides it in, and lets the user drag or fling it sideways to send it off-screen, or drag down to
 * open the notification panel. onCreate builds the view and its window parameters, adds the view
 * through the window manager and collapses any open status bar panel. A one-shot layout listener
 * starts the show animation once the view has a real height. Each touch goes first to a gesture
 * detector for flings and then to a drag handler that moves the window's x position and fades it.
 * Both paths share mWindowAttributes and the mIsAnimationRunning flag, which the animations set
 * and clear. onDestroy removes the window and drops the view references.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.secutil.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.samsung.android.app.withtv.R;

public class HeadUpNotificationService extends Service {

    protected static final String TAG = "BriefOnTV_HeadUpNotificationService";

    protected Context mContext;

    /**
     * Minimum horizontal distance, in pixels, that a fling must cover before onFling slides the
     * view out.
     */
    private final static int HORIZONTAL_FLING_THRESHOLD = 150;
    /**
     * Minimum downward drag, in raw screen pixels, that opens the notification panel during
     * ACTION_MOVE.
     */
    private final static int EXPAND_NOTIFICATIONS_PANEL_THRESHOLD = 150;

    private WindowManager mWindowManager;
    private HeadUpNotificationView mHeadUpNotificationView;

    /**
     * Window x position saved on ACTION_DOWN; each move adds the finger's horizontal delta to it,
     * so the window follows the drag from where it started.
     */
    private float mViewPointX;

    private Window mWindow;
    private WindowManager.LayoutParams mWindowAttributes;
    /**
     * Set when any of the three animations starts and cleared in its end listener; while set, the
     * touch listener skips all drag handling.
     */
    protected boolean mIsAnimationRunning;
    private StatusBarManager mStatusBarManager;
    /**
     * Becomes true only when the show animation ends, and is cleared in onDestroy.
     */
    protected boolean mIsPopupShowing;

    private float mStartPointX;
    private float mStartPointY;
    private GestureDetector mGestureDetector;
    private int mMinFlingVelocity;

    /**
     * A fling slides the view out only if it is mostly horizontal, covers at least 150 px and is
     * faster than the system minimum; for example dx 200, dy 50 and velocityX -900 slide it left.
     * Returning false leaves the touch listener's own handling in place.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            int deltaX = Math.abs((int) e1.getX() - (int) e2.getX());
            int deltaY = Math.abs((int) e1.getY() - (int) e2.getY());
            // Negative velocity means the finger moved left, so the view exits to the left.
            boolean isLeft = velocityX < 0;
            if (deltaX >= HORIZONTAL_FLING_THRESHOLD && deltaX >= deltaY &&
                    Math.abs(velocityX) > mMinFlingVelocity) {
                animateForSlideOut(isLeft);
            }
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        Log.secD(TAG, "onCreate");
        super.onCreate();

        mContext = this;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(mContext);
        // Scaled for screen density, so the fling threshold is the same physical speed on every
        // display.
        mMinFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        showHeadUpNotification();
        // The null check covers the case where the system does not return this service.
        mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (mStatusBarManager != null) {
            mStatusBarManager.collapsePanels();
        }
    }

    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.secD(TAG, "onTouch " + event);
            // The detector sees every event, even during an animation, so a fling can still be
            // recognised.
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
            // During an animation the event is left unconsumed only once the view is fully
            // transparent, so touches pass through a view that has slid out; otherwise it is
            // consumed and ignored.
            if (mIsAnimationRunning) {
                Log.secD(TAG, "Animation is running...");
                if (mHeadUpNotificationView.getAlpha() == 0f) {
                    Log.secD(TAG, "Animation is running and alpha is 0f");
                    return false;
                }
            } else {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    // Lifting the finger snaps the window back to x 0 at full opacity; after a
                    // slide-out has started the animation flag is set, so this branch is skipped.
                    resetViewLayout();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the window itself moves, so
                    // view-relative coordinates would shift under the finger.
                    mStartPointX = event.getRawX();
                    mStartPointY = event.getRawY();
                    mViewPointX = mWindowAttributes.x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int deltaX = (int) (event.getRawX() - mStartPointX);
                    int deltaY = (int) (event.getRawY() - mStartPointY);
                    mWindowAttributes.x = (int) (mViewPointX + deltaX);
                    if (mWindowManager != null && mHeadUpNotificationView != null) {
                        float maxX = getMaxX();
                        // Fade by distance: ratio is |x| divided by the screen width, so on a 1080
                        // px screen x -270 gives ratio 0.25 and alpha 0.75, while any |x| above
                        // 432 (ratio over 0.4) starts a slide-out instead; at x 0 alpha stays 1.
                        float xPos = Math.abs((float) mWindowAttributes.x);
                        float value = 1f;
                        if (xPos > 0 && xPos < maxX) {
                            float ratio = (xPos / maxX);
                            if (ratio > 0.4f) {
                                animateForSlideOut((mWindowAttributes.x < 0) ? true : false);
                                // This break leaves the switch, skipping the alpha, panel and
                                // layout updates, so the animation starts from the current
                                // position.
                                break;
                            } else {
                                value = 1 - ratio;
                            }
                        }
                        mHeadUpNotificationView.setAlpha(value);
                        // deltaY is positive only when dragging down; it must exceed both the
                        // horizontal delta and 150 px, so dy 200 with dx 30 opens the panel.
                        if (deltaY > Math.abs(deltaX) && deltaY > EXPAND_NOTIFICATIONS_PANEL_THRESHOLD &&
                                mStatusBarManager != null) {
                            mStatusBarManager.expandNotificationsPanel();
                        }
                    }
                    updateViewLayout();
                    break;
                }

            }
            return true;
        }
    };

    /**
     * Restores full opacity and the default position and pushes both to the window.
     */
    private void resetViewLayout() {
        if (mHeadUpNotificationView != null) {
            mHeadUpNotificationView.setAlpha(1f);
        }
        setDefaultPosition();
        updateViewLayout();
    }

    /**
     * Requires mWindowAttributes to be set, so it can run only after createLayoutParams.
     */
    private void setDefaultPosition() {
        getLayoutParams().x = 0;
        getLayoutParams().y = 0;
    }

    /**
     * The parameters exist before onCreateCustomView runs, so the hook can read getLayoutParams.
     * The show animation must wait for the first layout pass, because the view's height is 0 until
     * then.
     */
    protected void showHeadUpNotification() {
        Log.secD(TAG, "showHeadUpNotification");
        mHeadUpNotificationView = new HeadUpNotificationView(this);
        mHeadUpNotificationView.setOnTouchListener(mViewTouchListener);
        mWindowAttributes = createLayoutParams();
        onCreateCustomView(mHeadUpNotificationView);
        setDefaultPosition();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mHeadUpNotificationView, mWindowAttributes);
        // Animate in once the view has been laid out
        ViewTreeObserver viewTreeObserver = mHeadUpNotificationView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                animateForShow();
                if (mHeadUpNotificationView != null) {
                    ViewTreeObserver reViewTreeObserver = mHeadUpNotificationView
                            .getViewTreeObserver();
                    if (reViewTreeObserver.isAlive()) {
                        // Removing the listener stops later layouts, such as those from
                        // updateViewLayout during a drag, from replaying the show animation.
                        reViewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });
        // Created after the view is added; until then the touch listener's null check skips fling
        // detection.
        mGestureDetector = new GestureDetector(this, mGestureListener);
    }

    /**
     * Pushes changed window parameters to the on-screen window; after removeHeadUpNotification
     * both references are null and this does nothing.
     */
    private void updateViewLayout() {
        if (mWindow != null) {
            mWindow.setAttributes(mWindowAttributes);
        }
        if (mWindowManager != null && mHeadUpNotificationView != null) {
            mWindowManager.updateViewLayout(mHeadUpNotificationView, mWindowAttributes);
        }
    }

    /**
     * Moves the view one full screen width left or right while fading it to 0, over a duration
     * taken from resources. The view is left off-screen and transparent; the window itself stays
     * attached.
     */
    public void animateForSlideOut(boolean left) {
        if (mHeadUpNotificationView == null) {
            return;
        }
        mIsAnimationRunning = true;
        Log.secD(TAG, "animateForSlideOut:" + left);
        int duration = getResources().getInteger(R.integer.head_up_notification_slide_out_duration);
        // getMaxX is the screen width, so the view leaves the screen from any starting position.
        float translationX = (left) ? -(float) getMaxX() : getMaxX();

        ObjectAnimator translateX = ObjectAnimator.ofFloat(mHeadUpNotificationView,
                View.TRANSLATION_X, translationX);
        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.ALPHA, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateX).with(alpha);
        animatorSet.setDuration(duration).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimationRunning = false;
            }
        });
        animatorSet.start();
    }

    /**
     * Places the view one height above its final spot at alpha 0, then slides it down and fades it
     * in over 257 ms. It is called from the layout listener so that getHeight is no longer 0.
     */
    public void animateForShow() {
        if (mHeadUpNotificationView == null) {
            return;
        }
        mHeadUpNotificationView.setVisibility(View.VISIBLE);
        mIsAnimationRunning = true;
        Log.secD(TAG, "animateForShow");
        float viewHeight = mHeadUpNotificationView.getHeight();
        mHeadUpNotificationView.setTranslationY(-viewHeight);
        mHeadUpNotificationView.setAlpha(0f);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mHeadUpNotificationView,
                View.TRANSLATION_Y, 0f);
        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.ALPHA, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateY).with(alpha);
        animatorSet.setDuration(257).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mHeadUpNotificationView != null) {
                    // Final values are set explicitly so the view ends exactly in place.
                    mHeadUpNotificationView.setTranslationY(0f);
                    mHeadUpNotificationView.setAlpha(1f);
                }
                mIsAnimationRunning = false;
                mIsPopupShowing = true;
                doAfterShowAnimation();
            }
        });
        animatorSet.start();
    }

    public void doAfterShowAnimation() {}

    /**
     * Reverses the show animation over 247 ms and then makes the view INVISIBLE; the window stays
     * attached, so animateForShow can bring it back.
     */
    public void animateForHide() {
        if (mHeadUpNotificationView == null) {
            return;
        }
        mIsAnimationRunning = true;
        Log.secD(TAG, "animateForHide");
        float viewHeight = mHeadUpNotificationView.getHeight();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mHeadUpNotificationView,
                View.TRANSLATION_Y, -viewHeight);
        ObjectAnimator alpha = ObjectAnimator
                .ofFloat(mHeadUpNotificationView, View.ALPHA, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateY).with(alpha);
        animatorSet.setDuration(247).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimationRunning = false;
                if (mHeadUpNotificationView != null) {
                    mHeadUpNotificationView.setVisibility(View.INVISIBLE);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Builds a status bar panel window that does not take focus and lets touches outside it reach
     * the windows below. It may extend past the screen edges, which the sideways drag needs. Its
     * width comes from a dimension resource, its height wraps its content and it sits at the top
     * of the screen.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        int type = WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        // isEnabled reports whether any accessibility service is on, not only touch exploration.
        boolean isToutchExplorationEnabled = am.isEnabled();

        // A missing setting reads as 0, and only the value 1 counts as enabled.
        int isEnabled = Settings.Secure.getInt(getContentResolver(),
                "universal_switch_enabled", 0);
        boolean isSwitchAccessEnabled = isEnabled == 1 ? true : false;

        // Either one makes the popup focusable, so it can be reached without touch. Its other flags
        // stay, and FLAG_NOT_TOUCH_MODAL still lets touches outside it pass.
        if (isToutchExplorationEnabled || isSwitchAccessEnabled) {
            flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                type, flags,
                PixelFormat.TRANSLUCENT);
        lp.width = (int) getResources().getDimension(R.dimen.alarm_popup_layout_width);
        lp.height =  WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        // The runtime class name is used, so a subclass's window carries the subclass name.
        lp.setTitle(getClass().getName());

        return lp;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Returns the {@link WindowManager.LayoutParams} of the head-up view.
     *
     * @return The {@link WindowManager.LayoutParams} used by this service.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        // Null until showHeadUpNotification has called createLayoutParams.
        return mWindowAttributes;
    }

    /**
     * Returns the default display's width in pixels; it serves as both the fade distance and the
     * slide-out distance.
     */
    public int getMaxX() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    protected boolean isAnimationRunning() {
        return mIsAnimationRunning;
    }

    /**
     * Called with the new view before the view is added to the window, so content added here is
     * measured in the first layout that the show animation relies on.
     */
    protected void onCreateCustomView(ViewGroup parent) {

    }

    @Override
    public void onDestroy() {
        Log.secD(TAG, "onDestroy()");
        removeHeadUpNotification();
        mIsPopupShowing = false;
        super.onDestroy();
    }

    protected void onShowPopup() {

    }

    /**
     * Nulling mWindowManager makes a second call skip removeView. Nulling the view makes later
     * animate calls and the show animation's end listener do nothing.
     */
    protected void removeHeadUpNotification() {
        Log.secD(TAG, "removeHeadUpNotification");
        if (mWindowManager != null) {
            mWindowManager.removeView(mHeadUpNotificationView);
        }
        mWindowManager = null;
        if (mHeadUpNotificationView != null) {
            mHeadUpNotificationView.setOnTouchListener(null);
            // Dropping the touch listener and child views releases the view's references to this
            // service's listeners and content.
            mHeadUpNotificationView.removeAllViews();
        }
        mHeadUpNotificationView = null;
        mGestureDetector = null;
    }
}
