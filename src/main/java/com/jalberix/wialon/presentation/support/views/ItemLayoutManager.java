package com.jalberix.wialon.presentation.support.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The layout manager of the horizontal date strips: one row, scrolled sideways. */
public class ItemLayoutManager extends LinearLayoutManager {

  public ItemLayoutManager(Context context) {
    super(context, HORIZONTAL, false);
  }
}
