/*
 * Holds typed references to the title and value labels of item_section_child, rooted in a
 * LinearLayout; bind verifies both before construction and inflate creates the tree and delegates
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

public final class ItemSectionChildBinding {
  private final LinearLayout rootView;

  public final TextView titleTextView;

  public final TextView valueTextView;

  /**
   * Arguments are stored as given; bind has already ensured neither is null and the root has been
   * cast.
   */
  private ItemSectionChildBinding(LinearLayout rootView, TextView titleTextView, TextView valueTextView) {
    this.rootView = rootView;
    this.titleTextView = titleTextView;
    this.valueTextView = valueTextView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemSectionChildBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_section_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Any rootView works for the lookups, but a root that is not a LinearLayout throws
   * ClassCastException at the constructor call after both are found.
   */
  public static ItemSectionChildBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      return new ItemSectionChildBinding((LinearLayout) rootView, titleTextView, valueTextView);
    }
    // Runs only after a break, with id left at the failing lookup, for example R.id.valueTextView
    // when the title was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
