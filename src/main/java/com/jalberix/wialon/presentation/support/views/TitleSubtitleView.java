package com.jalberix.wialon.presentation.support.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.binding.TitleSubtitleBinding;
import ch.twotrack.twotrackgpstracking.R;

/**
 * A settings row: an icon, a title with a subtitle under it, a counter and an arrow
 * (view_title_subtitle). Title, subtitle and icon come from app:title, app:subtitle and app:icon.
 */
public class TitleSubtitleView extends FrameLayout {

  private final TitleSubtitleBinding binding;

  public TitleSubtitleView(Context context) {
    this(context, null);
  }

  public TitleSubtitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TitleSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    binding = TitleSubtitleBinding.inflate(LayoutInflater.from(context), this, true);
    if (attrs != null) {
      TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TitleSubtitleView, defStyleAttr, 0);
      binding.titleTextView.setText(values.getText(R.styleable.TitleSubtitleView_title));
      binding.subtitleTextView.setText(values.getText(R.styleable.TitleSubtitleView_subtitle));
      binding.iconImageView.setImageDrawable(values.getDrawable(R.styleable.TitleSubtitleView_icon));
      values.recycle();
    }
  }

  public void setSubtitle(CharSequence subtitle) {
    binding.subtitleTextView.setText(subtitle);
  }

  /** Puts a small image (such as an edit pencil) after the subtitle. */
  public void setSubtitleImage(int drawableRes) {
    binding.subtitleTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableRes, 0);
  }

  public TextView getSelectedGeoGroupsCounterTextView() {
    return binding.selectedGeoGroupsCounterTextView;
  }
}
