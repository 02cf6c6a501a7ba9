package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose pages are changed by its tabs only: a sideways swipe stays with the page's
 * own views (date strips, lists) instead of turning the page. With restoring turned off, a
 * recreated pager starts from its adapter's first page instead of the saved one.
 */
public class SwipeViewPager extends ViewPager {

  private boolean enableRestoreState = true;

  public SwipeViewPager(Context context) {
    super(context);
  }

  public SwipeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setEnableRestoreState(boolean enable) {
    enableRestoreState = enable;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(enableRestoreState ? state : BaseSavedState.EMPTY_STATE);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return false;
  }
}
