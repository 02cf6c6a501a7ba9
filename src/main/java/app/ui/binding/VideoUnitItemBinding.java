/*
 * Holds typed references to the views of the video unit row layout: a LinearLayout root with a
 * camera count text, a unit icon and a unit name. inflate builds the row from the layout resource
 * and hands it to bind. bind looks up each child by id and throws when one is absent, so callers
 * get either a fully populated binding or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.jalberix.wialon.presentation.support.views.IconImageView;

import ch.twotrack.twotrackgpstracking.R;

public final class VideoUnitItemBinding {
  private final LinearLayout rootView;

  public final TextView cameraCount;

  public final IconImageView unitIcon;

  public final TextView unitName;

  private VideoUnitItemBinding(LinearLayout rootView, TextView cameraCount, IconImageView unitIcon, TextView unitName) {
    this.rootView = rootView;
    this.cameraCount = cameraCount;
    this.unitIcon = unitIcon;
    this.unitName = unitName;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static VideoUnitItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached and then added by hand, so it gets the parent's layout
    // params without being attached twice. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_video_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoUnitItemBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a break leaves the block, id names the
    // first missing view and the exception message carries its resource name.
    missingId: {
      id = R.id.cameraCount;
      TextView cameraCount = ViewBindings.findChildViewById(rootView, id);
      if (cameraCount == null) {
        break missingId;
      }

      id = R.id.unitIcon;
      IconImageView unitIcon = ViewBindings.findChildViewById(rootView, id);
      if (unitIcon == null) {
        break missingId;
      }

      id = R.id.unitName;
      TextView unitName = ViewBindings.findChildViewById(rootView, id);
      if (unitName == null) {
        break missingId;
      }

      return new VideoUnitItemBinding((LinearLayout) rootView, cameraCount, unitIcon, unitName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
