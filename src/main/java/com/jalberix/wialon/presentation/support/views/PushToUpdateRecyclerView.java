/*
 * Reports scroll direction in two ways: onScrolled covers real scrolling, and onTouchEvent covers
 * drags at an edge that cannot scroll. Edge calls come when the scroll state turns idle and when a
 * finger lifts on an idle list. Both go through notifyEdge, and lastY carries the finger position
 * between touch events.
 */
package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list that reports the direction the user scrolls in and, when a gesture ends at the top or
 * bottom edge (also when the list was pulled there without moving), asks its listener to load
 * more.
 */
public class PushToUpdateRecyclerView extends RecyclerView {

  public interface OnRvScrollListener {
    void onScrollEdge(PushToUpdateRecyclerView recyclerView);

    void onScrollToBottom();

    void onScrollToTop();
  }

  private OnRvScrollListener onRvScrollListener;
  private float lastY;

  public PushToUpdateRecyclerView(Context context) {
    super(context);
  }

  public PushToUpdateRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PushToUpdateRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setOnRvScrollListener(OnRvScrollListener listener) {
    onRvScrollListener = listener;
  }

  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);
    if (onRvScrollListener == null) return;
    // A negative dy means the content moved toward its start, which is reported as a scroll to the
    // top.
    if (dy < 0) {
      onRvScrollListener.onScrollToTop();
    } else if (dy > 0) {
      onRvScrollListener.onScrollToBottom();
    }
  }

  @Override
  public void onScrollStateChanged(int state) {
    super.onScrollStateChanged(state);
    if (state == SCROLL_STATE_IDLE) {
      notifyEdge();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        if (onRvScrollListener != null) {
          float dy = event.getY() - lastY;
          // A finger moving down on a list already at its top scrolls nothing, so onScrolled never
          // fires; this reports it as a scroll toward the top instead.
          if (dy > 0 && !canScrollVertically(-1)) {
            onRvScrollListener.onScrollToTop();
          } else if (dy < 0 && !canScrollVertically(1)) {
            onRvScrollListener.onScrollToBottom();
          }
        }
        lastY = event.getY();
        break;
      case MotionEvent.ACTION_UP:
        // A tap or a pull that moved nothing leaves the state idle, so no idle transition fires
        // and this path catches that case.
        if (getScrollState() == SCROLL_STATE_IDLE) {
          notifyEdge();
        }
        break;
      default:
        break;
    }
    return super.onTouchEvent(event);
  }

  private void notifyEdge() {
    // Either end counts as an edge, and a list too short to scroll at all is at both.
    if (onRvScrollListener != null && (!canScrollVertically(-1) || !canScrollVertically(1))) {
      onRvScrollListener.onScrollEdge(this);
    }
  }
}
