/*
 * Binds the item_geofence layout: a FrameLayout root holding a row container, a menu button, a
 * name label, an icon and one more image view, each found by ID and stored in a final field.
 * inflate creates the view tree and defers to bind, which fails with a NullPointerException naming
 * the view as soon as a lookup comes back empty.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.IconImageView;

/**
 * Typed handles to the views of item_geofence (a geofence row of the geofence list).
 */
public final class GeoFenceItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout rowView;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final IconImageView iconView;

  @NonNull
  public final ImageView invisibleImageView;

  private GeoFenceItemBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout rowView, @NonNull ImageButton menuButton, @NonNull TextView nameText, @NonNull IconImageView iconView, @NonNull ImageView invisibleImageView) {
    this.rootView = rootView;
    this.rowView = rowView;
    this.menuButton = menuButton;
    this.nameText = nameText;
    this.iconView = iconView;
    this.invisibleImageView = invisibleImageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent is used for LayoutParams during inflation even when attachToParent is false; with
   * attachToParent true it must be non-null because addView is called on it.
   */
  @NonNull
  public static GeoFenceItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_geofence, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoFenceItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rowView;
      LinearLayout rowView = ViewBindings.findChildViewById(rootView, id);
      if (rowView == null) {
        break missingId;
      }

      id = R.id.menuButton;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.iconView;
      // The lookup is assigned to the custom IconImageView type, so a view of another class
      // carrying this ID would throw ClassCastException here instead of taking the missing-view
      // path.
      IconImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.invisibleImageView;
      ImageView invisibleImageView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleImageView == null) {
        break missingId;
      }

      return new GeoFenceItemBinding((FrameLayout) rootView, rowView, menuButton, nameText, iconView, invisibleImageView);
    }
    // id holds whichever of the five lookups failed first; with rowView present but menuButton
    // absent, the message names menuButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
