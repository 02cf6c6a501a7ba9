/*
 * Binds the controller_monitoring layout: a RelativeLayout root with a map area, a progress
 * overlay, a card, and a sliding-up panel. The panel is split into header and body and hosted by a
 * SlidingUpLayout. inflate creates the hierarchy and passes its root to bind. bind resolves nine
 * children by id and reuses the root itself as rootLayoutView. It then either returns an instance
 * with all eleven references filled or throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.jalberix.wialon.presentation.support.views.SlidingUpLayout;

public final class MonitoringBinding {
  private final RelativeLayout rootView;

  public final FrameLayout contentContainer;

  public final FrameLayout mapContainer;

  /**
   * Always the same object as the private rootView, since bind casts the root rather than
   * searching for it.
   */
  public final RelativeLayout rootLayoutView;

  public final ConstraintLayout monitoringCard;

  public final FrameLayout progressBar;

  public final FrameLayout shadowOnMap;

  public final FrameLayout slidingUpBody;

  public final RelativeLayout slidingUpHeader;

  public final SlidingUpLayout slidingUpLayout;

  public final ConstraintLayout slidingUpPanel;

  private MonitoringBinding(RelativeLayout rootView,
      FrameLayout contentContainer, FrameLayout mapContainer,
      RelativeLayout rootLayoutView, ConstraintLayout monitoringCard,
      FrameLayout progressBar, FrameLayout shadowOnMap,
      FrameLayout slidingUpBody, RelativeLayout slidingUpHeader,
      SlidingUpLayout slidingUpLayout, ConstraintLayout slidingUpPanel) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.mapContainer = mapContainer;
    this.rootLayoutView = rootLayoutView;
    this.monitoringCard = monitoringCard;
    this.progressBar = progressBar;
    this.shadowOnMap = shadowOnMap;
    this.slidingUpBody = slidingUpBody;
    this.slidingUpHeader = slidingUpHeader;
    this.slidingUpLayout = slidingUpLayout;
    this.slidingUpPanel = slidingUpPanel;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static MonitoringBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the return value is the inflated RelativeLayout.
    // Attaching is done separately on the next line, and only when the caller asks for it.
    View root = inflater.inflate(R.layout.controller_monitoring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MonitoringBinding bind(View rootView) {
    int id;
    // The lookups run in a fixed order, and the first miss stops the rest. Reordering them changes
    // which id a broken layout reports.
    missingId: {
      id = R.id.contentContainer;
      // The found view is cast to the declared type on assignment. A view with the right id but
      // another class therefore throws ClassCastException instead of reporting a missing id.
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // The cast comes after two lookups. A root that is not a RelativeLayout and lacks
      // contentContainer reports the missing id; one that has both ids fails here with
      // ClassCastException.
      RelativeLayout rootLayoutView = (RelativeLayout) rootView;

      id = R.id.monitoringCard;
      ConstraintLayout monitoringCard = ViewBindings.findChildViewById(rootView, id);
      if (monitoringCard == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shadowOnMap;
      FrameLayout shadowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (shadowOnMap == null) {
        break missingId;
      }

      id = R.id.slidingUpBody;
      FrameLayout slidingUpBody = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpBody == null) {
        break missingId;
      }

      id = R.id.slidingUpHeader;
      RelativeLayout slidingUpHeader = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpHeader == null) {
        break missingId;
      }

      id = R.id.slidingUpLayout;
      SlidingUpLayout slidingUpLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpLayout == null) {
        break missingId;
      }

      id = R.id.slidingUpPanel;
      ConstraintLayout slidingUpPanel = ViewBindings.findChildViewById(rootView, id);
      if (slidingUpPanel == null) {
        break missingId;
      }

      return new MonitoringBinding((RelativeLayout) rootView, contentContainer, mapContainer,
          rootLayoutView, monitoringCard, progressBar, shadowOnMap, slidingUpBody,
          slidingUpHeader, slidingUpLayout, slidingUpPanel);
    }
    // getResourceName gives the package-qualified name, in the form package:id/slidingUpPanel,
    // which makes the message readable instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
