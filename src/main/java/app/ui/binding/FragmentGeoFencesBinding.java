/*
 * Gives typed references to the nine views of the controller_summary layout plus its FrameLayout
 * root. A caller either uses inflate, which builds the layout and passes it to bind, or calls bind
 * on a view tree it already has. bind looks the views up by resource ID in a fixed order and stops
 * at the first one it cannot find, so a constructed binding has no null field. The fields are
 * final and set once, so they keep pointing at the views found at bind time even if the tree
 * changes later.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of controller_summary (the summary tab of the monitoring card).
 */
public final class FragmentGeoFencesBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it is the very view bind received, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar statesProgressBar;

  @NonNull
  public final RecyclerView statesList;

  @NonNull
  public final LinearLayout geoFencesSection;

  @NonNull
  public final TextView geoFencesUnitsButton;

  @NonNull
  public final RecyclerView geoFencesList;

  @NonNull
  public final View geoFencesDivider;

  @NonNull
  public final ProgressBar geoFencesProgressBar;

  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final TextView noUnitHint;

  /**
   * Reached only from bind, which has already rejected every null, so the constructor copies its
   * arguments without checks.
   */
  private FragmentGeoFencesBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar statesProgressBar, @NonNull RecyclerView statesList, @NonNull LinearLayout geoFencesSection, @NonNull TextView geoFencesUnitsButton, @NonNull RecyclerView geoFencesList, @NonNull View geoFencesDivider, @NonNull ProgressBar geoFencesProgressBar, @NonNull LinearLayout statusBar, @NonNull TextView noUnitHint) {
    this.rootView = rootView;
    this.statesProgressBar = statesProgressBar;
    this.statesList = statesList;
    this.geoFencesSection = geoFencesSection;
    this.geoFencesUnitsButton = geoFencesUnitsButton;
    this.geoFencesList = geoFencesList;
    this.geoFencesDivider = geoFencesDivider;
    this.geoFencesProgressBar = geoFencesProgressBar;
    this.statusBar = statusBar;
    this.noUnitHint = noUnitHint;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false so the call returns the layout's own root instead of parent,
   * while parent still supplies its LayoutParams; the root is added to parent by hand only when
   * attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static FragmentGeoFencesBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGeoFencesBinding bind(@NonNull View rootView) {
    // Tracks the ID of the lookup in progress; if statesProgressBar and statesList are found but
    // geoFencesSection is not, id still holds R.id.geoFencesSection when the block is left, and
    // the message names it.
    int id;
    missingId: {
      id = R.id.statesProgressBar;
      // findChildViewById searches under each child of rootView and returns null when rootView is
      // not a ViewGroup, in which case this first ID is the one reported.
      ProgressBar statesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statesProgressBar == null) {
        break missingId;
      }

      id = R.id.statesList;
      RecyclerView statesList = ViewBindings.findChildViewById(rootView, id);
      if (statesList == null) {
        break missingId;
      }

      id = R.id.geoFencesSection;
      LinearLayout geoFencesSection = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesSection == null) {
        break missingId;
      }

      id = R.id.geoFencesUnitsButton;
      TextView geoFencesUnitsButton = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesUnitsButton == null) {
        break missingId;
      }

      id = R.id.geoFencesList;
      RecyclerView geoFencesList = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesList == null) {
        break missingId;
      }

      id = R.id.geoFencesDivider;
      View geoFencesDivider = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesDivider == null) {
        break missingId;
      }

      id = R.id.geoFencesProgressBar;
      ProgressBar geoFencesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (geoFencesProgressBar == null) {
        break missingId;
      }

      id = R.id.statusBar;
      LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.noUnitHint;
      TextView noUnitHint = ViewBindings.findChildViewById(rootView, id);
      if (noUnitHint == null) {
        break missingId;
      }

      // The cast runs only after all nine lookups succeed, so a root that is not a FrameLayout
      // surfaces as a ClassCastException rather than the missing-view error.
      return new FragmentGeoFencesBinding((FrameLayout) rootView, statesProgressBar, statesList, geoFencesSection, geoFencesUnitsButton, geoFencesList, geoFencesDivider, geoFencesProgressBar, statusBar, noUnitHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any of these views therefore breaks at bind time instead of later when a
    // field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
