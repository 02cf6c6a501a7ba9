package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** The centred text shown in place of a list that has nothing to show. */
public class EmptyListHint extends AppCompatTextView {

  public EmptyListHint(Context context) {
    this(context, null);
  }

  public EmptyListHint(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyListHint(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setGravity(Gravity.CENTER);
  }
}
