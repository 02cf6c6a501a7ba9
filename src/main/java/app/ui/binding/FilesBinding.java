/*
 * Binds the controller_files layout, a LinearLayout holding a RecyclerView and a toolbar. inflate
 * builds the tree detached, appends it to parent only when attachToParent is true and passes it to
 * bind. bind finds filesRecycler, then toolbar, and throws a NullPointerException naming the first
 * one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class FilesBinding {
  private final LinearLayout rootView;

  public final RecyclerView filesRecycler;

  public final Toolbar toolbar;

  private FilesBinding(LinearLayout rootView, RecyclerView filesRecycler, Toolbar toolbar) {
    this.rootView = rootView;
    this.filesRecycler = filesRecycler;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FilesBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With two lookups, a layout missing both views reports filesRecycler, since it is checked
   * first.
   */
  public static FilesBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.filesRecycler;
      RecyclerView filesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filesRecycler == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new FilesBinding((LinearLayout) rootView, filesRecycler, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
