/*
 * inflate turns the editor layout into views and passes the root to bind. bind looks up sixteen
 * children by id in a fixed order and returns a holder whose fields all point at found views, or
 * throws a NullPointerException naming the first missing id. The fields are public and final, so
 * callers reach the views directly but cannot replace them. getRoot returns the FrameLayout that
 * was bound.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.geofence.views.CircleGeoFenceView;
import app.geofence.views.ColorSelectorView;
import ch.twotrack.twotrackgpstracking.R;
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView;

/**
 * Typed handles to the views of controller_geofence_edit (the geofence editor).
 */
public final class GeoFenceEditBinding implements ViewBinding {
  /**
   * Private, and reached only through getRoot, which is what ViewBinding asks for.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView groupsRecycler;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final LinearLayout bottomPanel;

  @NonNull
  public final CircleGeoFenceView circleGeofence;

  @NonNull
  public final SlidingUpLayout slidingLayout;

  @NonNull
  public final LinearLayout slidingContent;

  @NonNull
  public final NestedScrollView scroll;

  @NonNull
  public final ColorSelectorView colorSelector;

  /**
   * The five TitleSubtitleView rows are found by id like any other view; when inflated from the
   * layout, each gets its title, subtitle and icon from its XML attributes.
   */
  @NonNull
  public final TitleSubtitleView zoomTextView;

  @NonNull
  public final TitleSubtitleView nameTextView;

  @NonNull
  public final TitleSubtitleView descriptionTextView;

  @NonNull
  public final TitleSubtitleView groupTextView;

  @NonNull
  public final TitleSubtitleView notificationTextView;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * A plain TextView, separate from the counter that each TitleSubtitleView exposes through
   * getSelectedGeoGroupsCounterTextView.
   */
  @NonNull
  public final TextView counterTextView;

  /**
   * Private, so instances come only from bind, after every argument has been found.
   */
  private GeoFenceEditBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView groupsRecycler, @NonNull Toolbar toolbar, @NonNull Button saveButton, @NonNull LinearLayout bottomPanel, @NonNull CircleGeoFenceView circleGeofence, @NonNull SlidingUpLayout slidingLayout, @NonNull LinearLayout slidingContent, @NonNull NestedScrollView scroll, @NonNull ColorSelectorView colorSelector, @NonNull TitleSubtitleView zoomTextView, @NonNull TitleSubtitleView nameTextView, @NonNull TitleSubtitleView descriptionTextView, @NonNull TitleSubtitleView groupTextView, @NonNull TitleSubtitleView notificationTextView, @NonNull FrameLayout mapContainer, @NonNull TextView counterTextView) {
    this.rootView = rootView;
    this.groupsRecycler = groupsRecycler;
    this.toolbar = toolbar;
    this.saveButton = saveButton;
    this.bottomPanel = bottomPanel;
    this.circleGeofence = circleGeofence;
    this.slidingLayout = slidingLayout;
    this.slidingContent = slidingContent;
    this.scroll = scroll;
    this.colorSelector = colorSelector;
    this.zoomTextView = zoomTextView;
    this.nameTextView = nameTextView;
    this.descriptionTextView = descriptionTextView;
    this.groupTextView = groupTextView;
    this.notificationTextView = notificationTextView;
    this.mapContainer = mapContainer;
    this.counterTextView = counterTextView;
  }

  /**
   * Always returns the same FrameLayout; the cast in bind fixed its type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoFenceEditBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only for layout parameters, so the root is not attached yet.
    View root = inflater.inflate(R.layout.controller_geofence_edit, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if an id is missing the exception is thrown with the root
    // already in parent.
    return bind(root);
  }

  @NonNull
  public static GeoFenceEditBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; each step sets it before searching.
    int id;
    // A break skips the return at the end of this block and falls through to the throw below.
    missingId: {
      // The lookup order decides which id is reported when several are missing: the first one in
      // this sequence.
      id = R.id.groupsRecycler;
      RecyclerView groupsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (groupsRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.bottomPanel;
      LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.circleGeofence;
      CircleGeoFenceView circleGeofence = ViewBindings.findChildViewById(rootView, id);
      if (circleGeofence == null) {
        break missingId;
      }

      id = R.id.slidingLayout;
      SlidingUpLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingLayout == null) {
        break missingId;
      }

      id = R.id.slidingContent;
      LinearLayout slidingContent = ViewBindings.findChildViewById(rootView, id);
      if (slidingContent == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = ViewBindings.findChildViewById(rootView, id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.colorSelector;
      ColorSelectorView colorSelector = ViewBindings.findChildViewById(rootView, id);
      if (colorSelector == null) {
        break missingId;
      }

      id = R.id.zoomTextView;
      TitleSubtitleView zoomTextView = ViewBindings.findChildViewById(rootView, id);
      if (zoomTextView == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TitleSubtitleView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TitleSubtitleView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.groupTextView;
      TitleSubtitleView groupTextView = ViewBindings.findChildViewById(rootView, id);
      if (groupTextView == null) {
        break missingId;
      }

      id = R.id.notificationTextView;
      TitleSubtitleView notificationTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationTextView == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast expects the root to be a
      // FrameLayout.
      return new GeoFenceEditBinding((FrameLayout) rootView, groupsRecycler, toolbar, saveButton, bottomPanel, circleGeofence, slidingLayout, slidingContent, scroll, colorSelector, zoomTextView, nameTextView, descriptionTextView, groupTextView, notificationTextView, mapContainer, counterTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the first id that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
