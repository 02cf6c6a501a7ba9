/*
 * Gives typed access to the five child views of the item_unit_group row, whose root is a
 * LinearLayout. inflate creates the row and passes it to bind. bind resolves the children one by
 * one in the order arrowIcon, groupIcon, groupName, moreButton, unitsCount, and only builds the
 * binding once all five are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.IconImageView;

public final class GroupItemBinding {
  private final LinearLayout rootView;

  public final ImageView arrowIcon;

  public final IconImageView groupIcon;

  public final TextView groupName;

  public final ImageView moreButton;

  public final TextView unitsCount;

  private GroupItemBinding(LinearLayout rootView, ImageView arrowIcon, IconImageView groupIcon, TextView groupName, ImageView moreButton, TextView unitsCount) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.groupIcon = groupIcon;
    this.groupName = groupName;
    this.moreButton = moreButton;
    this.unitsCount = unitsCount;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static GroupItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the view comes back unattached. It is attached only when
    // attachToParent asks for it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_unit_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GroupItemBinding bind(View rootView) {
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it still holds the
    // id that failed. Only the first missing view is reported: if groupName and unitsCount are
    // both absent, the message names groupName.
    missingId: {
      id = R.id.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.groupIcon;
      IconImageView groupIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.groupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.unitsCount;
      TextView unitsCount = ViewBindings.findChildViewById(rootView, id);
      if (unitsCount == null) {
        break missingId;
      }

      return new GroupItemBinding((LinearLayout) rootView, arrowIcon, groupIcon, groupName, moreButton, unitsCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
