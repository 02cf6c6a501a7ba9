/*
 * Binds the item_video_file row: a LinearLayout root holding a CheckBox and three TextViews.
 * inflate creates the row and delegates to bind. bind resolves checkbox, tvDateTime, tvGName and
 * vsType in that order, and throws a NullPointerException naming the first one not found under the
 * root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class ItemVideoFileBinding {
  private final LinearLayout rootView;

  public final CheckBox checkbox;

  public final TextView tvDateTime;

  public final TextView tvGName;

  public final TextView vsType;

  private ItemVideoFileBinding(LinearLayout rootView, CheckBox checkbox, TextView tvDateTime, TextView tvGName, TextView vsType) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.tvDateTime = tvDateTime;
    this.tvGName = tvGName;
    this.vsType = vsType;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemVideoFileBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated unattached and added to parent only on request; passing attachToParent
    // true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.item_video_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemVideoFileBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.tvDateTime;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tvGName;
      TextView tvGName = ViewBindings.findChildViewById(rootView, id);
      if (tvGName == null) {
        break missingId;
      }

      id = R.id.vsType;
      TextView vsType = ViewBindings.findChildViewById(rootView, id);
      if (vsType == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type makes bind fail
      // with a ClassCastException after all four children were found.
      return new ItemVideoFileBinding((LinearLayout) rootView, checkbox, tvDateTime, tvGName, vsType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
