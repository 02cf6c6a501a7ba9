/*
 * Holds the back button, empty-state text, progress bar, title, count label and unit list of
 * controller_geofence_units under a LinearLayout root. The static inflate and bind methods are the
 * only way to obtain one, and bind ensures all six views were found before the private constructor
 * runs.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Unlike the annotated bindings it does not implement ViewBinding, so getRoot overrides nothing
 * and generic ViewBinding code cannot accept it.
 */
public final class GeoFenceUnitsBinding {
  private final LinearLayout rootView;

  public final ImageView backButton;

  public final TextView emptyView;

  public final ProgressBar progressView;

  public final TextView titleView;

  public final TextView unitsCountView;

  public final RecyclerView unitsList;

  private GeoFenceUnitsBinding(LinearLayout rootView, ImageView backButton, TextView emptyView, ProgressBar progressView, TextView titleView, TextView unitsCountView, RecyclerView unitsList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyView = emptyView;
    this.progressView = progressView;
    this.titleView = titleView;
    this.unitsCountView = unitsCountView;
    this.unitsList = unitsList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GeoFenceUnitsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is created detached and, when attachToParent is true, added with parent.addView,
    // which appends it after parent's existing children.
    View root = inflater.inflate(R.layout.controller_geofence_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GeoFenceUnitsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      // backButton is typed ImageView, so an ImageButton with this ID is also accepted, since
      // ImageButton extends ImageView.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.emptyView;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.progressView;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.unitsCountView;
      TextView unitsCountView = ViewBindings.findChildViewById(rootView, id);
      if (unitsCountView == null) {
        break missingId;
      }

      id = R.id.unitsList;
      RecyclerView unitsList = ViewBindings.findChildViewById(rootView, id);
      if (unitsList == null) {
        break missingId;
      }

      return new GeoFenceUnitsBinding((LinearLayout) rootView, backButton, emptyView, progressView, titleView, unitsCountView, unitsList);
    }
    // After a break, id is the failing lookup's ID; with every view but unitsList present, all
    // five earlier checks pass and the message names unitsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
