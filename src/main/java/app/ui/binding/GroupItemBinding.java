/*
 * Binds item_geofence_group: a LinearLayout root and, under it, a container, an arrow image, name
 * and count labels, a unit icon and another image view. bind resolves all six by ID before
 * constructing, and inflate is a thin wrapper that creates the tree and then calls bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of item_geofence_group (a geofence group row of the geofence list).
 */
public final class GroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView arrowImageView;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView countTextView;

  @NonNull
  public final ImageView unitIconImageView;

  @NonNull
  public final ImageView invisibleImageView;

  /**
   * Private with bind as the sole caller, so the non-null field annotations rest on bind's checks
   * rather than on anything here.
   */
  private GroupItemBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout container, @NonNull ImageView arrowImageView, @NonNull TextView nameTextView, @NonNull TextView countTextView, @NonNull ImageView unitIconImageView, @NonNull ImageView invisibleImageView) {
    this.rootView = rootView;
    this.container = container;
    this.arrowImageView = arrowImageView;
    this.nameTextView = nameTextView;
    this.countTextView = countTextView;
    this.unitIconImageView = unitIconImageView;
    this.invisibleImageView = invisibleImageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // When attachToParent is true the root is appended to parent and the binding is still
    // returned; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_geofence_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container;
      // container must be a FrameLayout under the root; a view of another class with this ID
      // throws ClassCastException on assignment.
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.arrowImageView;
      ImageView arrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (arrowImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.countTextView;
      TextView countTextView = ViewBindings.findChildViewById(rootView, id);
      if (countTextView == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      ImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.invisibleImageView;
      // invisibleImageView is also looked up for item_geofence; since R.id values are app-wide,
      // the same constant serves both layouts.
      ImageView invisibleImageView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleImageView == null) {
        break missingId;
      }

      return new GroupItemBinding((LinearLayout) rootView, container, arrowImageView, nameTextView, countTextView, unitIconImageView, invisibleImageView);
    }
    // With five of six found and unitIconImageView absent, id holds R.id.unitIconImageView here,
    // so that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
