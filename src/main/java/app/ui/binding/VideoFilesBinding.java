/*
 * Binds the controller_video_files layout: a ConstraintLayout root with a calendar list, a file
 * list, a divider, a progress overlay and a tags button. inflate creates the views and passes the
 * root to bind. bind finds the five children by id and either returns them in final fields or
 * throws with the name of the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.google.android.material.button.MaterialButton;

public final class VideoFilesBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView calendarVideoFiles;

  public final View divider;

  public final RecyclerView filesRecycler;

  public final FrameLayout progressBar;

  public final MaterialButton tagsButton;

  private VideoFilesBinding(ConstraintLayout rootView,
      RecyclerView calendarVideoFiles, View divider,
      RecyclerView filesRecycler, FrameLayout progressBar,
      MaterialButton tagsButton) {
    this.rootView = rootView;
    this.calendarVideoFiles = calendarVideoFiles;
    this.divider = divider;
    this.filesRecycler = filesRecycler;
    this.progressBar = progressBar;
    this.tagsButton = tagsButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VideoFilesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root. If attachToParent is true, parent
    // must not be null or addView throws.
    View root = inflater.inflate(R.layout.controller_video_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VideoFilesBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.calendarVideoFiles;
      // calendarVideoFiles and filesRecycler are both RecyclerView and each lookup uses its own
      // id. Swapping those ids in the layout would swap the two fields without any error.
      RecyclerView calendarVideoFiles = ViewBindings.findChildViewById(rootView, id);
      if (calendarVideoFiles == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.filesRecycler;
      RecyclerView filesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (filesRecycler == null) {
        break missingId;
      }

      id = R.id.progressBar;
      FrameLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tagsButton;
      MaterialButton tagsButton = ViewBindings.findChildViewById(rootView, id);
      if (tagsButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, after every lookup has succeeded, so a wrong root
      // type shows up only once all children are present.
      return new VideoFilesBinding((ConstraintLayout) rootView, calendarVideoFiles, divider,
          filesRecycler, progressBar, tagsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Because bind throws rather than returning null, a binding it returns never has a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
