/*
 * Collects the thirteen views of controller_geofences, from the sliding layout and map container
 * down to the create button and progress bar, into final fields on a FrameLayout-rooted binding.
 * inflate builds the tree, optionally attaches it to parent, and hands the root to bind. bind
 * walks the IDs in a fixed order, keeping each found view in a local, and only when all thirteen
 * are present does it call the private constructor; the first absent ID ends the walk and is
 * reported by name. Several fields use imported custom view classes, so the layout must declare
 * those types or subclasses of them.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.google.android.material.tabs.TabLayout;
import com.jalberix.wialon.presentation.support.views.SearchView;
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;
import com.jalberix.wialon.presentation.support.views.SwipeViewPager;

/**
 * Typed handles to the views of controller_geofences (the geofences screen: map and sliding lists).
 */
public final class GeoFencesBinding implements ViewBinding {
  /**
   * The same object bind was given; the FrameLayout type is enforced only by the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SlidingUpLayout slidingUpLayout;

  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final TextView noGeofencesFoundTextView;

  @NonNull
  public final SwipeViewPager viewPager;

  /**
   * This is the imported custom SearchView, not android.widget.SearchView; the framework widget
   * under this ID would fail the cast in bind.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LinearLayout areaContainer;

  @NonNull
  public final TextView areaTextView;

  @NonNull
  public final TextView perimeterTextView;

  @NonNull
  public final Button createGeofenceButton;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Thirteen views plus the root are passed positionally, so any reordering of parameters must be
   * matched in the single constructor call in bind.
   */
  private GeoFencesBinding(@NonNull FrameLayout rootView, @NonNull SlidingUpLayout slidingUpLayout, @NonNull FrameLayout mapContainer, @NonNull TextView noGeofencesFoundTextView, @NonNull SwipeViewPager viewPager, @NonNull SearchView searchView, @NonNull LinearLayout bottomSheet, @NonNull NestedScrollView scrollView, @NonNull TabLayout tabLayout, @NonNull LinearLayout areaContainer, @NonNull TextView areaTextView, @NonNull TextView perimeterTextView, @NonNull Button createGeofenceButton, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.slidingUpLayout = slidingUpLayout;
    this.mapContainer = mapContainer;
    this.noGeofencesFoundTextView = noGeofencesFoundTextView;
    this.viewPager = viewPager;
    this.searchView = searchView;
    this.bottomSheet = bottomSheet;
    this.scrollView = scrollView;
    this.tabLayout = tabLayout;
    this.areaContainer = areaContainer;
    this.areaTextView = areaTextView;
    this.perimeterTextView = perimeterTextView;
    this.createGeofenceButton = createGeofenceButton;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoFencesBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params suited to parent without
    // adding it yet.
    View root = inflater.inflate(R.layout.controller_geofences, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoFencesBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup and breaks on null, so at most one lookup fails and
    // later IDs are never searched.
    missingId: {
      id = R.id.slidingUpLayout;
      // Returns null if rootView has no children or is not a ViewGroup, sending the very first ID
      // to the error path.
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      // mapContainer shares the FrameLayout type with the root, but the root can never be the
      // match because only views under rootView are searched.
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.noGeofencesFoundTextView;
      TextView noGeofencesFoundTextView = ViewBindings.findChildViewById(rootView, id);
      if (noGeofencesFoundTextView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      SwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.bottomSheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.areaContainer;
      LinearLayout areaContainer = ViewBindings.findChildViewById(rootView, id);
      if (areaContainer == null) {
        break missingId;
      }

      id = R.id.areaTextView;
      TextView areaTextView = ViewBindings.findChildViewById(rootView, id);
      if (areaTextView == null) {
        break missingId;
      }

      id = R.id.perimeterTextView;
      TextView perimeterTextView = ViewBindings.findChildViewById(rootView, id);
      if (perimeterTextView == null) {
        break missingId;
      }

      id = R.id.createGeofenceButton;
      Button createGeofenceButton = ViewBindings.findChildViewById(rootView, id);
      if (createGeofenceButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all thirteen checks passed; if only createGeofenceButton were absent,
      // twelve lookups would succeed and the progressBar lookup would never run.
      return new GeoFencesBinding((FrameLayout) rootView, slidingUpLayout, mapContainer, noGeofencesFoundTextView, viewPager, searchView, bottomSheet, scrollView, tabLayout, areaContainer, areaTextView, perimeterTextView, createGeofenceButton, progressBar);
    }
    // Converts the integer ID to its full resource name so the exception names the view, for
    // example one ending in id/tabLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
