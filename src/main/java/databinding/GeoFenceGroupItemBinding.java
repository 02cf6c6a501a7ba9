/*
 * Binds one row of the geofence editor's group picker: a LinearLayout root with a GeoFenceCheckBox
 * and a name TextView. inflate creates the row and passes it to bind, which checks both ids in
 * order and returns a holder or throws a NullPointerException naming the missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.geofence.views.GeoFenceCheckBox;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of item_geofence_group_check (one group in the editor's group picker).
 */
public final class GeoFenceGroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GeoFenceCheckBox checkBox;

  @NonNull
  public final TextView nameTextView;

  /**
   * Only bind calls this, after both views were found.
   */
  private GeoFenceGroupItemBinding(@NonNull LinearLayout rootView, @NonNull GeoFenceCheckBox checkBox, @NonNull TextView nameTextView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.nameTextView = nameTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoFenceGroupItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters here; it must be non-null when attachToParent is
    // true, because addView is then called on it.
    View root = inflater.inflate(R.layout.item_geofence_group_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoFenceGroupItemBinding bind(@NonNull View rootView) {
    int id;
    // checkBox is looked up first, so if both ids are missing the message names checkBox's id.
    missingId: {
      id = R.id.checkBox;
      GeoFenceCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // The cast expects the row's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new GeoFenceGroupItemBinding((LinearLayout) rootView, checkBox, nameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
