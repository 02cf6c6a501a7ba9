package app.views;

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;

/**
 * Told by {@link SlidingUpLayout} where the top edge of its panel is. The state is null while the
 * panel is dragged or animated and names the position once it has settled.
 */
public interface MarginChangeListener {
  void onMarginChanged(int margin, SlidingUpLayout.State state);
}
