/*
 * Wraps controller_unit_info, exposing a hardware message text and a sections RecyclerView from a
 * LinearLayout root. inflate creates the tree and bind checks both ids, returning a binding only
 * when both exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

public final class UnitInfoBinding {
  private final LinearLayout rootView;

  public final TextView hardwareMessage;

  public final RecyclerView sectionsRecyclerView;

  private UnitInfoBinding(LinearLayout rootView, TextView hardwareMessage, RecyclerView sectionsRecyclerView) {
    this.rootView = rootView;
    this.hardwareMessage = hardwareMessage;
    this.sectionsRecyclerView = sectionsRecyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitInfoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is not attached during inflation. It is added to parent only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.controller_unit_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitInfoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.hardwareMessage;
      TextView hardwareMessage = ViewBindings.findChildViewById(rootView, id);
      if (hardwareMessage == null) {
        break missingId;
      }

      id = R.id.sectionsRecyclerView;
      RecyclerView sectionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sectionsRecyclerView == null) {
        break missingId;
      }

      return new UnitInfoBinding((LinearLayout) rootView, hardwareMessage, sectionsRecyclerView);
    }
    // If hardwareMessage is found but sectionsRecyclerView is not, id still equals
    // R.id.sectionsRecyclerView here. That is the name in the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
