/*
 * Binds the two child views of the not_supported_unit_item layout, a title text and an icon image,
 * to final fields under a LinearLayout root. inflate creates the layout and delegates to bind,
 * which checks title first and then image.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.IconImageView;

/**
 * Typed handles to the views of not_supported_unit_item. bind throws rather than build a binding with a missing
 * view.
 */
public final class NotSupportedUnitItemBinding {
  private final LinearLayout rootView;

  public final TextView title;

  public final IconImageView image;

  private NotSupportedUnitItemBinding(LinearLayout rootView, TextView title, IconImageView image) {
    this.rootView = rootView;
    this.title = title;
    this.image = image;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NotSupportedUnitItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.not_supported_unit_item, parent, false);
    if (attachToParent) {
      // addView runs before bind, so if a child is missing the exception is thrown with the root
      // already inside parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotSupportedUnitItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.image;
      IconImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout for this cast to succeed.
      return new NotSupportedUnitItemBinding((LinearLayout) rootView, title, image);
    }
    // getResourceName turns the failed id into its package-qualified name; for example, if title
    // resolves and image does not, the message names the image id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
