/*
 * Gives typed access to the close button, tag container and title of the dialog_tags layout, all
 * under a FrameLayout root. inflate creates the tree and hands it to bind. bind checks the three
 * children in order and builds the binding only once all of them are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class TagsBinding {
  private final FrameLayout rootView;

  public final ImageView closeButton;

  public final LinearLayout tagsContainer;

  public final TextView title;

  private TagsBinding(FrameLayout rootView, ImageView closeButton, LinearLayout tagsContainer, TextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.tagsContainer = tagsContainer;
    this.title = title;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static TagsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false returns the layout root rather than the parent. The
    // parent is still passed, so the inflater can use it for the root's layout params.
    View root = inflater.inflate(R.layout.dialog_tags, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TagsBinding bind(View rootView) {
    int id;
    // The labelled block lets every failed lookup jump to one shared error path. Reaching the
    // return inside it means all three views were found.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.tagsContainer;
      LinearLayout tagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagsContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the root is a FrameLayout. Any other root type fails here with a
      // ClassCastException, even after all lookups succeed.
      return new TagsBinding((FrameLayout) rootView, closeButton, tagsContainer, title);
    }
    // If closeButton exists but tagsContainer does not, the exception names tagsContainer, and
    // title is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
