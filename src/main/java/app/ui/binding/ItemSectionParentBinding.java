/*
 * Binds the item_section_parent layout, a FrameLayout root with an arrow image, a background view
 * and a title label, through inflate or bind; bind returns only when all three are found and
 * otherwise throws naming the missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

public final class ItemSectionParentBinding {
  private final FrameLayout rootView;

  public final ImageView arrowImageView;

  /**
   * Declared as plain View, so any widget class carrying this ID passes the lookup.
   */
  public final View backgroundView;

  public final TextView titleTextView;

  private ItemSectionParentBinding(FrameLayout rootView, ImageView arrowImageView, View backgroundView, TextView titleTextView) {
    this.rootView = rootView;
    this.arrowImageView = arrowImageView;
    this.backgroundView = backgroundView;
    this.titleTextView = titleTextView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemSectionParentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent provides layout params during inflation; it is touched again only if attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_section_parent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSectionParentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // Same titleTextView ID as the section item bindings; the search stays within this rootView,
      // so views from other rows are not matched.
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ItemSectionParentBinding((FrameLayout) rootView, arrowImageView, backgroundView, titleTextView);
    }
    // With arrowImageView and backgroundView present but no title, the message names
    // titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
