/*
 * Provides a swipe-to-reveal row. A subclass supplies an over view, which is wrapped in a
 * FrameLayout that slides left under the finger, and an under view pinned to the right edge, whose
 * width grows with the swipe distance. The wrapper's intercept and touch callbacks translate it
 * once a leftward drag, or a rightward drag from an open state, passes the touch slop, while a
 * GestureDetector watches for flings. On release or fling the wrapper snaps fully open, to minus
 * the under view's declared width, or closed, with the under view's width animated alongside. When
 * a snap ends open, a SwipeOpenEvent carrying this container is posted on the application bus.
 */
package com.ixdador.android.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;

abstract public class RightLeftSwipeableViewContainer extends RelativeLayout {
    /**
     * onSwipe receives the live swipe distance during a drag; onSwipeAnimated receives the target
     * width once, when a snap starts.
     */
    public interface OnHorizontalSwipeListener {
        public void onSwipe(int displacement);
        public void onSwipeAnimated(int displacement);
    }

    public static class SwipeOpenEvent {
        private View view;

        public SwipeOpenEvent(View v) {
            view = v;
        }

        public View getView() {
            return view;
        }
    }

    private static final int SNAP_ANIMATION_DURATION = 150;
    /**
     * A release snaps open once the drag covers a quarter of the under view's width.
     */
    private static final float SNAP_ANIMATION_THRESHOLD_FACTOR = 0.25f;
    /**
     * Index 0 puts the under view first, so the touch wrapper added after it draws on top.
     */
    private static final int UNDER_VIEW_CHILD_POSITION = 0;

    private int touchSlop;
    private boolean swipeAnimationInProgress;
    private LayoutInflater inflater;

    private GestureDetector gestureDetector;
    /**
     * Raw screen X that corresponds to a translation of zero, captured on ACTION_DOWN.
     */
    private float lastTouchPositionX;
    /**
     * Current drag translation, never positive; snaps set the wrapper's translation through the
     * animator and do not update it.
     */
    private float displacement;

    /**
     * Width declared in the under view's own layout params; it is both the open translation and
     * the snap range.
     */
    private int maxUnderViewWidth;
    private View underView;
    private FrameLayout touchContainer;
    private RelativeLayout.LayoutParams underViewParams;
    /**
     * Set only when a snap ends; it decides whether the touch slop is added back to drag
     * distances.
     */
    private boolean underViewRevealed;

    private ViewGroup parentEventInterceptor;

    private OnHorizontalSwipeListener listener;

    public RightLeftSwipeableViewContainer(Context context) {
        super(context);
        init();
    }

    public RightLeftSwipeableViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        maxUnderViewWidth = 0;
        touchSlop = ViewConfiguration.get(getContext().getApplicationContext()).getScaledTouchSlop();
        displacement = 0;
        swipeAnimationInProgress = false;
        underViewRevealed = false;
        gestureDetector = new GestureDetector(getContext(), new SwipeGestureDetector());
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A no-op default keeps listener non-null, which translate and animateUnderViewResizing
        // rely on since they call it without a check.
        setOnHorizontalSwipeListener(new OnHorizontalSwipeListener() {
            @Override
            public void onSwipe(int displacement) {

            }

            @Override
            public void onSwipeAnimated(int displacement) {

            }
        });
        // Order matters: setOverView adds content into touchContainer, so the wrapper must exist
        // first, and setUnderView must run before the wrapper is added so the under view takes
        // index 0. Both call abstract getters from the constructor, before any subclass field
        // initializers run.
        initTouchContainer();
        setUnderView();
        setOverView();
    }

    private void initTouchContainer() {
        touchContainer = new FrameLayout(getContext()) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                boolean shouldIntercept = false;
                gestureDetector.onTouchEvent(event);
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        // Subtracting the current translation lets a drag resume from an open
                        // position: open at -120 with the finger at raw X 300 gives 420, so moving
                        // to 290 yields -130.
                        lastTouchPositionX = event.getRawX() - touchContainer.getTranslationX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float touchDisplacement = event.getRawX() - lastTouchPositionX;
                        // A rightward drag is accepted only while the wrapper is already shifted
                        // left, so it can close the row but never push it right of its resting
                        // place.
                        if (Math.abs(touchDisplacement) > touchSlop
                                && (touchDisplacement < 0 || touchContainer.getTranslationX() < 0)) {
                            shouldIntercept = true;
                            if (!underViewRevealed) {
                                // When closed, the slop is added back so the content starts moving
                                // from zero instead of jumping: with a slop of 16, a finger 20
                                // pixels left gives a translation of -4.
                                touchDisplacement += touchSlop;
                            }
                            translate(touchDisplacement);
                            // Asks the ancestor given to setParentEventInterceptor not to
                            // intercept the rest of this gesture.
                            setParentInterceptorPrivilege(true);
                        }

                        break;
                }
                return shouldIntercept;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                boolean handled = false;
                gestureDetector.onTouchEvent(event);
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Same rule as in onInterceptTouchEvent, for moves delivered once the
                        // wrapper handles touches itself.
                        float touchDisplacement = event.getRawX() - lastTouchPositionX;
                        if (Math.abs(touchDisplacement) > touchSlop
                                && (touchDisplacement < 0 || touchContainer.getTranslationX() < 0)) {
                            handled = true;
                            if (!underViewRevealed) {
                                touchDisplacement += touchSlop;
                            }
                            translate(touchDisplacement);
                            setParentInterceptorPrivilege(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setParentInterceptorPrivilege(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Skipped while a snap animation is running, such as one the detector may
                        // have started for a fling on this same release.
                        if (!swipeAnimationInProgress) {
                            animateSnapFromDrag(-1 * displacement);
                        }
                        setParentInterceptorPrivilege(false);
                        break;
                }
                // Unhandled events fall back to FrameLayout's default handling.
                return handled ? handled : super.onTouchEvent(event);
            }
        };
        RelativeLayout.LayoutParams touchViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        touchViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        touchContainer.setLayoutParams(touchViewParams);
    }

    private void translate(float touchDisplacement) {
        // Rounds up and clamps at zero, so -12.4 becomes -12 and any rightward value becomes 0.
        // With no lower clamp, a long drag can widen the under view past maxUnderViewWidth until
        // the snap resizes it.
        displacement = Math.min(0f, (float) Math.ceil(touchDisplacement));
        touchContainer.setTranslationX(displacement);
        int swipeDistance = (int) (-1 * displacement);
        resizeUnderView(swipeDistance);
        listener.onSwipe(swipeDistance);
    }

    private void setParentInterceptorPrivilege(boolean disallowed) {
        if (parentEventInterceptor != null) {
            parentEventInterceptor.requestDisallowInterceptTouchEvent(disallowed);
        }
    }

    private class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Direction comes only from the down and current raw X, not from velocity; super's
            // return value reports the fling as not consumed.
            boolean leftWard = e1.getRawX() > e2.getRawX();
            animateSnapFromFling(leftWard);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private int getSwipeRange() {
        return maxUnderViewWidth;
    }

    private void animateSnapFromDrag(float displacementX) {
        float swipeRangeSectionBorder = getSwipeRange() * SNAP_ANIMATION_THRESHOLD_FACTOR;
        // With a 200-pixel range the border is 50, so releasing after 60 pixels snaps to -200 and
        // releasing after 40 snaps to 0.
        int endX = displacementX >= swipeRangeSectionBorder ? -1 * getSwipeRange() : 0;
        animateSnap(endX);
    }

    public void closeDrawer() {
        // Snaps to 0 even when already closed, so the end callback still logs "hide_buttons".
        animateSnapFromFling(false);
    }

    private void animateSnapFromFling(boolean leftWard) {
        int endX = leftWard ? -1 * getSwipeRange() : 0;
        animateSnap(endX);
    }

    /**
     * The parameter shadows the displacement field, which keeps its last dragged value.
     */
    private void animateSnap(final int displacement) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(touchContainer,
                "translationX", displacement).setDuration(SNAP_ANIMATION_DURATION);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                swipeAnimationInProgress = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                swipeAnimationInProgress = false;
                // Any non-zero target counts as open, which changes how the next drag applies the
                // touch slop.
                underViewRevealed = Math.abs(displacement) > 0;
                Analytics.getInstance().logSwipe(underViewRevealed ? "show_buttons" : "hide_buttons");
                if (underViewRevealed) {
                    // Posted only on opening; subscribers receive this container as the event's
                    // view.
                    IxdadorApplication.getBus().post(new SwipeOpenEvent(RightLeftSwipeableViewContainer.this));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        objectAnimator.start();
        // Runs alongside the translation with the same duration, resizing the under view from its
        // current width to the target's absolute value.
        animateUnderViewResizing(Math.abs(displacement));
    }

    private void resizeUnderView(int newWidth) {
        underViewParams.width = newWidth;
        underView.setLayoutParams(underViewParams);
    }

    private void animateUnderViewResizing(int newWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(underViewParams.width, newWidth);
        valueAnimator.setDuration(SNAP_ANIMATION_DURATION);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int updatedWidth = (int) animation.getAnimatedValue();
                resizeUnderView(updatedWidth);
            }
        });
        valueAnimator.start();
        // Called once as the animation starts, with the final width rather than each intermediate
        // one.
        listener.onSwipeAnimated(newWidth);
    }

    public void setUnderView() {
        underView = getUnderView(inflater, this);

        underViewParams = (RelativeLayout.LayoutParams) underView.getLayoutParams();
        // The cast requires RelativeLayout params, and the declared pixel width becomes the swipe
        // range; the view is then collapsed to the current displacement, which is 0 during
        // construction.
        maxUnderViewWidth = underViewParams.width;
        underViewParams.width = (int) displacement;
        underViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        underViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        underView.setLayoutParams(underViewParams);

        // Added only when the container has no children, which holds during construction.
        if (getChildCount() == 0) {
            addView(underView, UNDER_VIEW_CHILD_POSITION);
        }
    }

    public void setOverView() {
        View contentView = getOverView(inflater, touchContainer);
        // Clickable content consumes ACTION_DOWN, so the following moves keep passing through the
        // wrapper's onInterceptTouchEvent.
        contentView.setClickable(true);

        touchContainer.addView(contentView);
        addView(touchContainer);
    }

    public void resetViews() {
        // translate(0) also reports onSwipe(0) and zeroes the under view; underViewRevealed is
        // left as it was.
        translate(0f);
        resizeUnderView(0);
    }

    public abstract View getUnderView(LayoutInflater inflater, ViewGroup parent);

    public abstract View getOverView(LayoutInflater inflater, ViewGroup parent);

    public void setOnHorizontalSwipeListener(OnHorizontalSwipeListener listener) {
        this.listener = listener;
    }

    public void setParentEventInterceptor(ViewGroup parentEventInterceptor) {
        this.parentEventInterceptor = parentEventInterceptor;
    }
}
