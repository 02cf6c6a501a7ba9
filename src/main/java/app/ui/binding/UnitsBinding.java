/*
 * Gives typed access to the controller_units layout: a FrameLayout root holding a unit list, an
 * empty-list hint and a scrollDisabler view. inflate creates the layout and hands it to bind. bind
 * resolves the three children and returns them with the root, or throws naming the first missing
 * id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.jalberix.wialon.presentation.support.views.EmptyListHint;

public final class UnitsBinding {
  private final FrameLayout rootView;

  /**
   * The same object as the private rootView, because bind passes the cast root for both.
   */
  public final FrameLayout container;

  public final EmptyListHint noUnitsHint;

  public final View scrollDisabler;

  public final RecyclerView unitsRecyclerView;

  private UnitsBinding(FrameLayout rootView, FrameLayout container,
      EmptyListHint noUnitsHint, View scrollDisabler,
      RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.container = container;
    this.noUnitsHint = noUnitsHint;
    this.scrollDisabler = scrollDisabler;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static UnitsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_units, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UnitsBinding bind(View rootView) {
    int id;
    missingId: {
      // Casting first means a root of the wrong type fails before any child lookup, with
      // ClassCastException rather than the missing-id message.
      FrameLayout _rootView = (FrameLayout) rootView;

      id = R.id.noUnitsHint;
      EmptyListHint noUnitsHint = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsHint == null) {
        break missingId;
      }

      id = R.id.scrollDisabler;
      View scrollDisabler = ViewBindings.findChildViewById(rootView, id);
      if (scrollDisabler == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      return new UnitsBinding((FrameLayout) rootView, _rootView, noUnitsHint, scrollDisabler,
          unitsRecyclerView);
    }
    // Reached only after a break. id then names the failed lookup, for example
    // R.id.unitsRecyclerView when only the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
