/*
 * Binds the controller_video layout: a CoordinatorLayout root holding a search view, a unit list,
 * a no-units text, a progress overlay and a content container. inflate builds the hierarchy and
 * passes its root to bind. bind looks up five children by id and reuses the root as
 * coordinatorLayout. It returns an instance with final fields or throws for the first id it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.jalberix.wialon.presentation.support.views.SearchView;

public final class VideoBinding {
  private final CoordinatorLayout rootView;

  public final FrameLayout contentContainer;

  /**
   * Always identical to rootView, since bind casts the root rather than searching for it.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final TextView noUnitsTextView;

  public final FrameLayout progressBar;

  public final SearchView searchView;

  public final RecyclerView unitsRecyclerView;

  private VideoBinding(CoordinatorLayout rootView,
      FrameLayout contentContainer, CoordinatorLayout coordinatorLayout,
      TextView noUnitsTextView, FrameLayout progressBar,
      SearchView searchView, RecyclerView unitsRecyclerView) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.noUnitsTextView = noUnitsTextView;
    this.progressBar = progressBar;
    this.searchView = searchView;
    this.unitsRecyclerView = unitsRecyclerView;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static VideoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is not attached during inflation, so the value returned is this layout's root,
    // which bind needs. parent only supplies layout params here.
    View root = inflater.inflate(R.layout.controller_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The cast comes after the contentContainer lookup. A root of the wrong type that lacks that
      // child reports the missing id; otherwise it fails here with ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.noUnitsTextView;
      TextView noUnitsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noUnitsTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.unitsRecyclerView;
      RecyclerView unitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (unitsRecyclerView == null) {
        break missingId;
      }

      return new VideoBinding((CoordinatorLayout) rootView, contentContainer, coordinatorLayout,
          noUnitsTextView, progressBar, searchView, unitsRecyclerView);
    }
    // Reached only through a break. With the lookups in the order above, a layout lacking both
    // searchView and unitsRecyclerView reports searchView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
