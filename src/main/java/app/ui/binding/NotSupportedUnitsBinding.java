/*
 * Collects the close button, the units list and the OK button of the not_supported_units layout
 * into one binding rooted at a FrameLayout. Callers either inflate the layout through inflate or
 * wrap an existing root with bind. Both paths end in the same checked lookups, made in the order
 * close button, list, OK button.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of not_supported_units. bind throws rather than build a binding with a missing
 * view.
 */
public final class NotSupportedUnitsBinding {
  private final FrameLayout rootView;

  /**
   * All three public views are guaranteed non-null, since the constructor is reached only after
   * every lookup succeeds.
   */
  public final ImageView closeButton;

  public final RecyclerView unitsList;

  public final Button okButton;

  private NotSupportedUnitsBinding(FrameLayout rootView, ImageView closeButton, RecyclerView unitsList, Button okButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.unitsList = unitsList;
    this.okButton = okButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static NotSupportedUnitsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.not_supported_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotSupportedUnitsBinding bind(View rootView) {
    int id;
    // A null from any lookup leaves the labeled block early, and the id variable then still names
    // the view that failed.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.unitsList;
      RecyclerView unitsList = ViewBindings.findChildViewById(rootView, id);
      if (unitsList == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Casting to FrameLayout assumes the layout's top element is a FrameLayout.
      return new NotSupportedUnitsBinding((FrameLayout) rootView, closeButton, unitsList, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
