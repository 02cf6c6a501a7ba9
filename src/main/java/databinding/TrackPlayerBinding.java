/*
 * Binds the track_player screen, a FrameLayout root. It contains an app bar with toolbar and
 * counter text, a map container, and a sliding-up panel with its content column. It also holds
 * containers, some FrameLayouts and some ComposeViews, for the track card, unit parameters,
 * legend, event lists, track status and the player. inflate creates the tree and hands it to bind,
 * which resolves all sixteen children by id in declaration order. The constructor stores each one
 * in a public final field, so the handles stay fixed for the binding's lifetime; binding another
 * tree needs a new bind call.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.google.android.material.appbar.AppBarLayout;
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;

/**
 * Typed handles to the views of track_player. bind throws rather than build a binding with a missing
 * view.
 */
public final class TrackPlayerBinding {
  /**
   * The inflated root; getRoot returns it so the caller can place or remove the whole screen as
   * one view.
   */
  private final FrameLayout rootView;

  public final AppBarLayout appBarLayout;

  public final Toolbar toolbar;

  public final TextView counterTextView;

  public final FrameLayout trackMapContainer;

  public final FrameLayout slidingUpContainer;

  public final SlidingUpLayout slidingUpLayout;

  public final LinearLayout slidingUpContent;

  public final FrameLayout trackCardContainer;

  /**
   * Five containers, this one included, are ComposeViews and receive Compose content.
   * trackMapContainer, slidingUpContainer, trackCardContainer, legendContainer, eventContainer and
   * allEventsContainer are FrameLayouts.
   */
  public final ComposeView unitParameterContainer;

  public final FrameLayout legendContainer;

  public final ComposeView eventListContainer;

  public final FrameLayout eventContainer;

  public final ComposeView trackStatusContainer;

  public final FrameLayout allEventsContainer;

  public final ComposeView unitEventListContainer;

  public final ComposeView trackPlayer;

  /**
   * Parameters follow the lookup order in bind. Passing arguments in a different order would
   * silently swap two fields of the same type, such as two ComposeViews or two FrameLayouts.
   */
  private TrackPlayerBinding(FrameLayout rootView, AppBarLayout appBarLayout, Toolbar toolbar, TextView counterTextView, FrameLayout trackMapContainer, FrameLayout slidingUpContainer, SlidingUpLayout slidingUpLayout, LinearLayout slidingUpContent, FrameLayout trackCardContainer, ComposeView unitParameterContainer, FrameLayout legendContainer, ComposeView eventListContainer, FrameLayout eventContainer, ComposeView trackStatusContainer, FrameLayout allEventsContainer, ComposeView unitEventListContainer, ComposeView trackPlayer) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
    this.counterTextView = counterTextView;
    this.trackMapContainer = trackMapContainer;
    this.slidingUpContainer = slidingUpContainer;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpContent = slidingUpContent;
    this.trackCardContainer = trackCardContainer;
    this.unitParameterContainer = unitParameterContainer;
    this.legendContainer = legendContainer;
    this.eventListContainer = eventListContainer;
    this.eventContainer = eventContainer;
    this.trackStatusContainer = trackStatusContainer;
    this.allEventsContainer = allEventsContainer;
    this.unitEventListContainer = unitEventListContainer;
    this.trackPlayer = trackPlayer;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TrackPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent only as the source of layout params. It is added
    // to parent afterwards when attachToParent is true, which fails if parent is null.
    View root = inflater.inflate(R.layout.track_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TrackPlayerBinding bind(View rootView) {
    int id;
    // Each step stores the id before the lookup, so a break carries out the id of the view that
    // was not found. The search covers the root's descendants, so a view nested inside the
    // sliding-up panel is found just like a direct child.
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.counterTextView;
      TextView counterTextView = ViewBindings.findChildViewById(rootView, id);
      if (counterTextView == null) {
        break missingId;
      }

      id = R.id.trackMapContainer;
      FrameLayout trackMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (trackMapContainer == null) {
        break missingId;
      }

      id = R.id.slidingUpContainer;
      FrameLayout slidingUpContainer = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpContainer == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpContent;
      LinearLayout slidingUpContent = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpContent == null) {
        break missingId;
      }

      id = R.id.trackCardContainer;
      FrameLayout trackCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (trackCardContainer == null) {
        break missingId;
      }

      id = R.id.unitParameterContainer;
      ComposeView unitParameterContainer = ViewBindings.findChildViewById(rootView, id);
      if (unitParameterContainer == null) {
        break missingId;
      }

      id = R.id.legendContainer;
      FrameLayout legendContainer = ViewBindings.findChildViewById(rootView, id);
      if (legendContainer == null) {
        break missingId;
      }

      id = R.id.eventListContainer;
      ComposeView eventListContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventListContainer == null) {
        break missingId;
      }

      id = R.id.eventContainer;
      FrameLayout eventContainer = ViewBindings.findChildViewById(rootView, id);
      if (eventContainer == null) {
        break missingId;
      }

      id = R.id.trackStatusContainer;
      ComposeView trackStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (trackStatusContainer == null) {
        break missingId;
      }

      id = R.id.allEventsContainer;
      FrameLayout allEventsContainer = ViewBindings.findChildViewById(rootView, id);
      if (allEventsContainer == null) {
        break missingId;
      }

      id = R.id.unitEventListContainer;
      ComposeView unitEventListContainer = ViewBindings.findChildViewById(rootView, id);
      if (unitEventListContainer == null) {
        break missingId;
      }

      id = R.id.trackPlayer;
      ComposeView trackPlayer = ViewBindings.findChildViewById(rootView, id);
      if (trackPlayer == null) {
        break missingId;
      }

      // By this point all sixteen lookups succeeded; the cast throws ClassCastException if the
      // track_player root is not a FrameLayout.
      return new TrackPlayerBinding((FrameLayout) rootView, appBarLayout, toolbar, counterTextView, trackMapContainer, slidingUpContainer, slidingUpLayout, slidingUpContent, trackCardContainer, unitParameterContainer, legendContainer, eventListContainer, eventContainer, trackStatusContainer, allEventsContainer, unitEventListContainer, trackPlayer);
    }
    // getResourceName turns the failing id into its package:type/name form for the message. If the
    // resources do not know that id, it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
