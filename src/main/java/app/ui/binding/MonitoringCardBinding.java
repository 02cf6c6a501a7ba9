/*
 * Resolves the views of the controller_monitoring_card layout into one object of typed fields, so
 * callers reach them without repeated lookups. inflate builds the layout from resources and hands
 * its root to bind, and bind can also take a root that was inflated elsewhere. bind looks up eight
 * child views by id in a fixed order and either returns a fully filled binding or throws, so no
 * binding exists with a missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Holds one inflated card; all fields are final and set once by the private constructor, which
 * only bind calls.
 */
public final class MonitoringCardBinding {
  private final CoordinatorLayout rootView;

  /**
   * Each public view field is non-null once bind returns, because bind throws before construction
   * if any lookup misses.
   */
  public final ImageView clearSearchButton;

  public final LinearLayout collapsingToolbarLayout;

  public final FrameLayout container;

  public final ImageView disableSearchMode;

  public final EditText itemSearchField;

  public final LinearLayout monitoringBar;

  public final MaterialButtonToggleGroup monitoringButtonToggleGroup;

  public final ImageView openMonitoringMenu;

  private MonitoringCardBinding(CoordinatorLayout rootView, ImageView clearSearchButton, LinearLayout collapsingToolbarLayout, FrameLayout container, ImageView disableSearchMode, EditText itemSearchField, LinearLayout monitoringBar, MaterialButtonToggleGroup monitoringButtonToggleGroup, ImageView openMonitoringMenu) {
    this.rootView = rootView;
    this.clearSearchButton = clearSearchButton;
    this.collapsingToolbarLayout = collapsingToolbarLayout;
    this.container = container;
    this.disableSearchMode = disableSearchMode;
    this.itemSearchField = itemSearchField;
    this.monitoringBar = monitoringBar;
    this.monitoringButtonToggleGroup = monitoringButtonToggleGroup;
    this.openMonitoringMenu = openMonitoringMenu;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static MonitoringCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root parent's layout
    // params without adding it; adding is left to the flag below, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.controller_monitoring_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MonitoringCardBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw with id still set to the view that was not found.
    missingId: {
      id = R.id.clearSearchButton;
      ImageView clearSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (clearSearchButton == null) {
        break missingId;
      }

      id = R.id.collapsingToolbarLayout;
      LinearLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbarLayout == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.disableSearchMode;
      ImageView disableSearchMode = ViewBindings.findChildViewById(rootView, id);
      if (disableSearchMode == null) {
        break missingId;
      }

      id = R.id.itemSearchField;
      EditText itemSearchField = ViewBindings.findChildViewById(rootView, id);
      if (itemSearchField == null) {
        break missingId;
      }

      id = R.id.monitoringBar;
      LinearLayout monitoringBar = ViewBindings.findChildViewById(rootView, id);
      if (monitoringBar == null) {
        break missingId;
      }

      id = R.id.monitoringButtonToggleGroup;
      MaterialButtonToggleGroup monitoringButtonToggleGroup = ViewBindings.findChildViewById(rootView, id);
      if (monitoringButtonToggleGroup == null) {
        break missingId;
      }

      id = R.id.openMonitoringMenu;
      ImageView openMonitoringMenu = ViewBindings.findChildViewById(rootView, id);
      if (openMonitoringMenu == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout; any other root type fails
      // here with a ClassCastException.
      return new MonitoringCardBinding((CoordinatorLayout) rootView, clearSearchButton, collapsingToolbarLayout, container, disableSearchMode, itemSearchField, monitoringBar, monitoringButtonToggleGroup, openMonitoringMenu);
    }
    // Example: if clearSearchButton resolves but collapsingToolbarLayout does not, id holds
    // R.id.collapsingToolbarLayout, so the message ends with that resource's full name and the
    // later views are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
