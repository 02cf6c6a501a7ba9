/*
 * Wraps the dialog_streaming layout in one object that holds typed, final references to its
 * confirm button and message text under a FrameLayout root. inflate builds the view tree and
 * passes it to bind. bind finds each required child by id and either returns a complete binding or
 * throws, naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class StreamingDialogBinding {
  private final FrameLayout rootView;

  public final Button confirmButton;

  public final TextView message;

  private StreamingDialogBinding(FrameLayout rootView, Button confirmButton, TextView message) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.message = message;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is told not to attach, so it returns the layout's own root. Attaching happens
   * here through addView, so parent must be non-null whenever attachToParent is true.
   */
  public static StreamingDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_streaming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StreamingDialogBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new StreamingDialogBinding((FrameLayout) rootView, confirmButton, message);
    }
    // id still holds the last id looked up, so the message names the failing view. For example, if
    // confirmButton is found but message is not, the exception names R.id.message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
