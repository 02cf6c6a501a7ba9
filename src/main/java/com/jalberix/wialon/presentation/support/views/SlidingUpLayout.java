package com.jalberix.wialon.presentation.support.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.views.MarginChangeListener;

/**
 * A bottom sheet: its last child is the panel, which is laid out from its top position down to
 * the layout's bottom, so the panel's height is the part of it that shows. The panel rests in one
 * of three states: Closed (only minClosedHeight shows), FullyOpened (the panel fills the layout)
 * and Opened (openedStatePercent of the way from Closed to FullyOpened). It is dragged by the
 * draggable view and by the scroll target while that cannot scroll further, and settles in the
 * nearest state that is not the unused one.
 */
public class SlidingUpLayout extends FrameLayout {

  public enum State {
    Closed,
    Opened,
    FullyOpened
  }

  private static final int SETTLE_DURATION_MS = 250;

  private int minClosedHeight;
  private float openedStatePercent = 0.5f;
  private State state = State.Closed;
  private State unusedState;
  private View draggableView;
  private View scrollTarget;
  private MarginChangeListener listener;

  /** The panel's top while it is dragged or animated; -1 when it rests at the state's top. */
  private int movingTop = -1;
  /** Set when a state was applied before the layout had a size; told to the listener on layout. */
  private boolean stateNotifyPending;

  private ValueAnimator animator;
  private VelocityTracker velocityTracker;
  private final int touchSlop;
  private final int minFlingVelocity;
  private float downY;
  private int downTop;
  private boolean touchOnDragArea;
  private boolean downOnScrollTarget;
  private boolean dragging;

  public SlidingUpLayout(Context context) {
    this(context, null);
  }

  public SlidingUpLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlidingUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
  }

  public int getMinClosedHeight() {
    return minClosedHeight;
  }

  public void setMinClosedHeight(int minClosedHeight) {
    this.minClosedHeight = minClosedHeight;
    requestLayout();
  }

  public float getOpenedStatePercent() {
    return openedStatePercent;
  }

  public void setOpenedStatePercent(float openedStatePercent) {
    this.openedStatePercent = openedStatePercent;
    requestLayout();
  }

  public State getState() {
    return state;
  }

  /** A state the panel never settles in after a drag (it can still be set by setInitialState). */
  public void setUnusedState(State unusedState) {
    this.unusedState = unusedState;
  }

  /** The view (usually the panel's header) that drags the panel. */
  public void setDraggableView(View draggableView) {
    this.draggableView = draggableView;
  }

  /** A scrolling view in the panel: dragging it moves the panel until the panel is fully open. */
  public void setScrollTarget(View scrollTarget) {
    this.scrollTarget = scrollTarget;
  }

  public void setMerginChangeListener(MarginChangeListener listener) {
    this.listener = listener;
  }

  /**
   * Moves the panel to the state at once and tells the listener before returning. Before the
   * first layout the listener is told once the layout has a size.
   */
  public void setInitialState(State state) {
    cancelAnimation();
    this.state = state;
    movingTop = -1;
    if (getHeight() == 0) {
      stateNotifyPending = true;
      return;
    }
    requestLayout();
    notifyListener(topFor(state), state);
  }

  private View getPanel() {
    int count = getChildCount();
    return count == 0 ? null : getChildAt(count - 1);
  }

  private int fullyOpenedTop() {
    return getPaddingTop();
  }

  private int closedTop() {
    int height = getMeasuredHeight() == 0 ? getHeight() : getMeasuredHeight();
    return Math.max(fullyOpenedTop(), height - getPaddingBottom() - minClosedHeight);
  }

  private int topFor(State state) {
    switch (state) {
      case FullyOpened:
        return fullyOpenedTop();
      case Opened:
        int closed = closedTop();
        return closed - (int) ((closed - fullyOpenedTop()) * openedStatePercent);
      default:
        return closedTop();
    }
  }

  private int currentTop() {
    return movingTop >= 0 ? movingTop : topFor(state);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    View panel = getPanel();
    if (panel == null) return;
    int height = Math.max(0, getMeasuredHeight() - getPaddingBottom() - currentTop());
    int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    panel.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    View panel = getPanel();
    if (panel == null) return;
    int panelTop = currentTop();
    panel.layout(getPaddingLeft(), panelTop, getPaddingLeft() + panel.getMeasuredWidth(),
        panelTop + panel.getMeasuredHeight());
    if (stateNotifyPending && getHeight() > 0) {
      stateNotifyPending = false;
      notifyListener(panelTop, state);
    }
  }

  private void moveTo(int top) {
    movingTop = Math.max(fullyOpenedTop(), Math.min(closedTop(), top));
    requestLayout();
    notifyListener(movingTop, null);
  }

  private void notifyListener(int top, State settledState) {
    if (listener != null) {
      listener.onMarginChanged(top, settledState);
    }
  }

  private void settleTo(final State target) {
    cancelAnimation();
    int from = currentTop();
    int to = topFor(target);
    if (from == to) {
      state = target;
      movingTop = -1;
      requestLayout();
      notifyListener(to, target);
      return;
    }
    animator = ValueAnimator.ofInt(from, to);
    animator.setDuration(SETTLE_DURATION_MS);
    animator.setInterpolator(new DecelerateInterpolator());
    animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
    animator.addListener(new AnimatorListenerAdapter() {
      private boolean cancelled;

      @Override
      public void onAnimationCancel(Animator animation) {
        cancelled = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (cancelled) return;
        animator = null;
        state = target;
        movingTop = -1;
        requestLayout();
        notifyListener(topFor(target), target);
      }
    });
    animator.start();
  }

  private void cancelAnimation() {
    if (animator != null) {
      animator.cancel();
      animator = null;
    }
  }

  /** The state to settle in after a drag: the next one in the fling direction, else the nearest. */
  private State stateAfterDrag(float velocityY) {
    int top = currentTop();
    State best = null;
    if (Math.abs(velocityY) > minFlingVelocity) {
      boolean up = velocityY < 0;
      int bestDistance = Integer.MAX_VALUE;
      for (State candidate : State.values()) {
        if (candidate == unusedState) continue;
        int candidateTop = topFor(candidate);
        boolean ahead = up ? candidateTop < top : candidateTop > top;
        int distance = Math.abs(candidateTop - top);
        if (ahead && distance < bestDistance) {
          best = candidate;
          bestDistance = distance;
        }
      }
    }
    if (best == null) {
      int bestDistance = Integer.MAX_VALUE;
      for (State candidate : State.values()) {
        if (candidate == unusedState) continue;
        int distance = Math.abs(topFor(candidate) - top);
        if (distance < bestDistance) {
          best = candidate;
          bestDistance = distance;
        }
      }
    }
    return best == null ? state : best;
  }

  private boolean isTouchOn(View view, MotionEvent event) {
    if (view == null || view.getVisibility() != VISIBLE) return false;
    Rect rect = new Rect();
    view.getGlobalVisibleRect(rect);
    int[] windowLocation = new int[2];
    getLocationInWindow(windowLocation);
    int x = (int) event.getX() + windowLocation[0];
    int y = (int) event.getY() + windowLocation[1];
    return rect.contains(x, y);
  }

  /**
   * Whether a vertical move of dy on the scroll target should move the panel: up while the panel
   * is not fully open, down while the target is scrolled to its top.
   */
  private boolean scrollTargetDrags(float dy) {
    if (dy < 0) {
      return currentTop() > fullyOpenedTop();
    }
    return !scrollTarget.canScrollVertically(-1);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        downTop = currentTop();
        dragging = false;
        touchOnDragArea = isTouchOn(draggableView, event);
        downOnScrollTarget = !touchOnDragArea && isTouchOn(scrollTarget, event);
        touchOnDragArea = touchOnDragArea || downOnScrollTarget;
        trackVelocity(event, true);
        return false;
      case MotionEvent.ACTION_MOVE:
        if (!touchOnDragArea) return false;
        trackVelocity(event, false);
        float dy = event.getY() - downY;
        if (Math.abs(dy) > touchSlop) {
          if (!downOnScrollTarget || scrollTargetDrags(dy)) {
            startDrag(event);
            return true;
          }
        }
        return false;
      default:
        return false;
    }
  }

  private void startDrag(MotionEvent event) {
    cancelAnimation();
    dragging = true;
    downY = event.getY();
    downTop = currentTop();
    getParent().requestDisallowInterceptTouchEvent(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downY = event.getY();
        downTop = currentTop();
        touchOnDragArea = isTouchOn(draggableView, event);
        trackVelocity(event, true);
        return touchOnDragArea;
      case MotionEvent.ACTION_MOVE:
        if (!touchOnDragArea) return false;
        trackVelocity(event, false);
        if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
          startDrag(event);
        }
        if (dragging) {
          moveTo(downTop + (int) (event.getY() - downY));
        }
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) {
          recycleVelocityTracker();
          return touchOnDragArea;
        }
        trackVelocity(event, false);
        float velocityY = 0f;
        if (velocityTracker != null) {
          velocityTracker.computeCurrentVelocity(1000);
          velocityY = velocityTracker.getYVelocity();
        }
        recycleVelocityTracker();
        dragging = false;
        settleTo(stateAfterDrag(velocityY));
        return true;
      default:
        return touchOnDragArea;
    }
  }

  private void trackVelocity(MotionEvent event, boolean reset) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    } else if (reset) {
      velocityTracker.clear();
    }
    velocityTracker.addMovement(event);
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    cancelAnimation();
    recycleVelocityTracker();
    super.onDetachedFromWindow();
  }
}
