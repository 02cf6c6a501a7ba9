/*
 * Binds the three buttons of the promo unit card layout. inflate creates the view, using the
 * parent only for layout parameters, and attaches it to the parent only on request. bind looks up
 * each button by id and fails with the missing id's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

public final class PromoUnitCardBinding {
  private final LinearLayout rootView;

  public final Button configureButton;

  public final Button hideButton;

  public final Button skipButton;

  private PromoUnitCardBinding(LinearLayout rootView, Button configureButton, Button hideButton, Button skipButton) {
    this.rootView = rootView;
    this.configureButton = configureButton;
    this.hideButton = hideButton;
    this.skipButton = skipButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PromoUnitCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root itself, which bind needs; it is
    // added to the parent by hand when requested.
    View root = inflater.inflate(R.layout.item_promo_unit_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PromoUnitCardBinding bind(View rootView) {
    int id;
    // id always holds the id last looked up, so a break from this block names exactly the first
    // button that was not found.
    missingId: {
      id = R.id.configureButton;
      Button configureButton = ViewBindings.findChildViewById(rootView, id);
      if (configureButton == null) {
        break missingId;
      }

      id = R.id.hideButton;
      Button hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, otherwise this cast throws a ClassCastException.
      return new PromoUnitCardBinding((LinearLayout) rootView, configureButton, hideButton, skipButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
