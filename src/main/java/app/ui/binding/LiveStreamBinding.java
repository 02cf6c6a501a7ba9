/*
 * Wraps the controller_live_stream layout, a LinearLayout root holding a map container and a
 * streams list, as typed final fields. inflate builds the views and passes the root to bind. bind
 * looks up each required child and throws when one is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class LiveStreamBinding {
  private final LinearLayout rootView;

  public final LinearLayout container;

  public final FrameLayout mapContainer;

  public final RecyclerView streamsRecycler;

  private LiveStreamBinding(LinearLayout rootView, LinearLayout container,
      FrameLayout mapContainer, RecyclerView streamsRecycler) {
    this.rootView = rootView;
    this.container = container;
    this.mapContainer = mapContainer;
    this.streamsRecycler = streamsRecycler;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static LiveStreamBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_live_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LiveStreamBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is cast first, so a root of another type fails with ClassCastException before any
      // child lookup. The result of the cast becomes the public container field.
      LinearLayout _rootView = (LinearLayout) rootView;

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      id = R.id.streamsRecycler;
      RecyclerView streamsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (streamsRecycler == null) {
        break missingId;
      }

      return new LiveStreamBinding((LinearLayout) rootView, _rootView, mapContainer,
          streamsRecycler);
    }
    // Reached only through a break. id still holds the last id tried, so a layout without
    // streamsRecycler gets a message naming that id, not mapContainer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
