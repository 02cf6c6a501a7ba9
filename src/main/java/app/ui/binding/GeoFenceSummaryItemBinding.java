/*
 * Binds item_summary_geofence, whose root is a LinearLayout, to a divider, an icon, name and count
 * labels and an arrow image. bind resolves them in declaration order and either returns a binding
 * with all five set or throws naming the first missing one; inflate only adds creating the tree
 * and optionally attaching it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.IconImageView;

/**
 * Typed handles to the views of item_summary_geofence (a geofence with its unit count on the summary tab).
 */
public final class GeoFenceSummaryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget with this ID satisfies the lookup; only its presence is
   * checked.
   */
  @NonNull
  public final View bottomDivider;

  @NonNull
  public final IconImageView icon;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView arrow;

  private GeoFenceSummaryItemBinding(@NonNull LinearLayout rootView, @NonNull View bottomDivider, @NonNull IconImageView icon, @NonNull TextView name, @NonNull TextView count, @NonNull ImageView arrow) {
    this.rootView = rootView;
    this.bottomDivider = bottomDivider;
    this.icon = icon;
    this.name = name;
    this.count = count;
    this.arrow = arrow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoFenceSummaryItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is fixed to false so inflate returns the layout root itself, which bind then
    // casts to LinearLayout.
    View root = inflater.inflate(R.layout.item_summary_geofence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoFenceSummaryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.icon;
      IconImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // R.id values are app-wide, so a deeper view reusing this ID would also match; the first
      // match in child order is the one kept.
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // The root itself is not searched, only cast; a root that is not a LinearLayout throws
      // ClassCastException at this point.
      return new GeoFenceSummaryItemBinding((LinearLayout) rootView, bottomDivider, icon, name, count, arrow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
