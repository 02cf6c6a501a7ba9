/*
 * Resolves the recycler list, select-cameras button and toolbar of fragment_video_settings into
 * final fields, reached through inflate or bind, with bind throwing at the first view it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

/**
 * Does not implement ViewBinding and carries no nullness annotations, so getRoot is a plain method
 * and instances cannot be passed where a ViewBinding is expected.
 */
public final class FragmentVideoSettingsBinding {
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  public final Button selectCamerasButton;

  public final Toolbar toolbar;

  private FragmentVideoSettingsBinding(LinearLayout rootView, RecyclerView recyclerView, Button selectCamerasButton, Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.selectCamerasButton = selectCamerasButton;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentVideoSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_video_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentVideoSettingsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selectCamerasButton;
      Button selectCamerasButton = ViewBindings.findChildViewById(rootView, id);
      if (selectCamerasButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Toolbar resolves to the androidx.appcompat class, so a framework android.widget.Toolbar
      // under this ID would fail the cast in this assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentVideoSettingsBinding((LinearLayout) rootView, recyclerView, selectCamerasButton, toolbar);
    }
    // Reached only through a break, when id still holds the ID that failed; with only toolbar
    // missing the message ends in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
