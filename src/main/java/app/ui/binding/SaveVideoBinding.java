/*
 * Maps the dialog_save_video layout onto typed fields: cancel and confirm buttons, a name input
 * and a title, all under a FrameLayout root. inflate builds the layout and passes the root to
 * bind, which checks the four views in that order and throws on the first missing one. getRoot
 * returns the top view, typed as FrameLayout, for adding the tree where it is shown.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class SaveVideoBinding {
  private final FrameLayout rootView;

  public final Button cancelButton;

  public final Button confirmButton;

  public final EditText nameInput;

  public final TextView title;

  private SaveVideoBinding(FrameLayout rootView, Button cancelButton, Button confirmButton, EditText nameInput, TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.nameInput = nameInput;
    this.title = title;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static SaveVideoBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent with attachToRoot false still applies parent's layout params to the
    // root, while attachment is left to the flag.
    View root = inflater.inflate(R.layout.dialog_save_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SaveVideoBinding bind(View rootView) {
    int id;
    // If nameInput is absent, both buttons have already been found, but id holds R.id.nameInput
    // when the block is left, and that name is reported.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.nameInput;
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new SaveVideoBinding((FrameLayout) rootView, cancelButton, confirmButton, nameInput, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
