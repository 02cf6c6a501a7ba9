/*
 * Binds the unit_cluster layout: a count label, a select control and a RecyclerView of units, all
 * under a LinearLayout root. inflate produces the tree and bind validates it. Code holding a
 * UnitClusterBinding can therefore use every field without null checks.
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

public final class UnitClusterBinding {
  private final LinearLayout rootView;

  public final TextView countText;

  /**
   * Held as a plain View, so only View-level calls such as click listeners or visibility changes
   * are available without a cast.
   */
  public final View selectButton;

  public final RecyclerView unitsRecycler;

  private UnitClusterBinding(LinearLayout rootView, TextView countText, View selectButton,
      RecyclerView unitsRecycler) {
    this.rootView = rootView;
    this.countText = countText;
    this.selectButton = selectButton;
    this.unitsRecycler = unitsRecycler;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static UnitClusterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The root is added to parent only when asked. With attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.unit_cluster, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitClusterBinding bind(View rootView) {
    int id;
    // Checks run in the order countText, selectButton, unitsRecycler. Each miss leaves the
    // labelled block immediately, so later ids are not searched.
    missingId: {
      id = R.id.countText;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.selectButton;
      View selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.unitsRecycler;
      RecyclerView unitsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecycler == null) {
        break missingId;
      }

      return new UnitClusterBinding((LinearLayout) rootView, countText, selectButton,
          unitsRecycler);
    }
    // If countText is present but selectButton is missing, id equals R.id.selectButton here. The
    // thrown NullPointerException therefore names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
