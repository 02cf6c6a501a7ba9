/*
 * Holds typed references to the views of the controller_groups layout so callers avoid repeated
 * lookups. Callers either call inflate, which builds the layout and hands its root to bind, or
 * call bind on a root that already exists. bind checks that each required child id resolves and
 * otherwise fails at once, naming the missing id. The fields are final, so a binding keeps the
 * views it found when it was made.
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

public final class GroupsBinding {
  private final FrameLayout rootView;

  public final FrameLayout container;

  public final EmptyListHint noGroupsHint;

  public final RecyclerView recyclerView;

  public final View scrollDisabler;

  /**
   * The root is stored twice, privately for getRoot and publicly as container, because bind passes
   * the same FrameLayout for both.
   */
  private GroupsBinding(FrameLayout rootView, FrameLayout container,
      EmptyListHint noGroupsHint, RecyclerView recyclerView,
      View scrollDisabler) {
    this.rootView = rootView;
    this.container = container;
    this.noGroupsHint = noGroupsHint;
    this.recyclerView = recyclerView;
    this.scrollDisabler = scrollDisabler;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static GroupsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the inflater returns the new layout root, not the parent, while
    // parent still supplies layout params. If attachToParent is true, parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.controller_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GroupsBinding bind(View rootView) {
    int id;
    missingId: {
      FrameLayout _rootView = (FrameLayout) rootView;

      id = R.id.noGroupsHint;
      EmptyListHint noGroupsHint = ViewBindings.findChildViewById(rootView, id);
      if (noGroupsHint == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollDisabler;
      View scrollDisabler = ViewBindings.findChildViewById(rootView, id);
      if (scrollDisabler == null) {
        break missingId;
      }

      return new GroupsBinding((FrameLayout) rootView, _rootView, noGroupsHint, recyclerView,
          scrollDisabler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
