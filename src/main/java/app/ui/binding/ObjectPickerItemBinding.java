/*
 * Wraps one row of the object_picker_item layout: a check image, a unit icon and a name text under
 * a LinearLayout root. inflate uses the parent only for layout params unless attachToParent is
 * true, then calls bind. bind resolves the three views in that order or throws, naming the first
 * one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.IconImageView;

/**
 * Typed handles to the views of object_picker_item. bind throws rather than build a binding with a missing
 * view.
 */
public final class ObjectPickerItemBinding {
  private final LinearLayout rootView;

  /**
   * Final and non-null after bind, so holders can keep the binding and reach views directly
   * instead of searching the tree again.
   */
  public final ImageView checkImageView;

  public final IconImageView unitIconImageView;

  public final TextView nameTextView;

  private ObjectPickerItemBinding(LinearLayout rootView, ImageView checkImageView, IconImageView unitIconImageView, TextView nameTextView) {
    this.rootView = rootView;
    this.checkImageView = checkImageView;
    this.unitIconImageView = unitIconImageView;
    this.nameTextView = nameTextView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ObjectPickerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.object_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ObjectPickerItemBinding bind(View rootView) {
    int id;
    // The labeled block exits to the throw on the first null, with id holding that view's id; for
    // example, a missing nameTextView is reported after both images were found.
    missingId: {
      id = R.id.checkImageView;
      ImageView checkImageView = ViewBindings.findChildViewById(rootView, id);
      if (checkImageView == null) {
        break missingId;
      }

      id = R.id.unitIconImageView;
      IconImageView unitIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (unitIconImageView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      return new ObjectPickerItemBinding((LinearLayout) rootView, checkImageView, unitIconImageView, nameTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
