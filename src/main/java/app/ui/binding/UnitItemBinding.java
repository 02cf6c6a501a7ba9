/*
 * Binds item_cluster_unit, a single row with an icon and a name label under a LinearLayout root.
 * inflate makes a fresh row and bind resolves both children. bind throws a NullPointerException
 * carrying the missing id's name instead of returning a partial binding.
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

public final class UnitItemBinding {
  private final LinearLayout rootView;

  public final IconImageView iconView;

  public final TextView nameText;

  private UnitItemBinding(LinearLayout rootView, IconImageView iconView, TextView nameText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.nameText = nameText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing a parent while not attaching lets the inflater take layout params from it without
    // adding the row. A null parent is acceptable only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_cluster_unit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.iconView;
      IconImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // Reached only when both iconView and nameText were found. The root must be a LinearLayout
      // for the cast.
      return new UnitItemBinding((LinearLayout) rootView, iconView, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
