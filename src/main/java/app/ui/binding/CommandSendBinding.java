/*
 * Binds the command_send layout for a screen with a toolbar, a send button, a progress bar and a
 * LinearLayout that holds fields. inflate creates the tree and, when asked, appends it to parent.
 * bind finds the four children by id and wraps them together with the LinearLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of command_send. bind throws rather than build a binding with a missing
 * view.
 */
public final class CommandSendBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final Button sendButton;

  public final ProgressBar progressBar;

  public final LinearLayout fieldsContainer;

  private CommandSendBinding(LinearLayout rootView, Toolbar toolbar, Button sendButton, ProgressBar progressBar, LinearLayout fieldsContainer) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.sendButton = sendButton;
    this.progressBar = progressBar;
    this.fieldsContainer = fieldsContainer;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CommandSendBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.command_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order toolbar, sendButton, progressBar, fieldsContainer. findChildViewById
   * searches the root's descendants, so what counts is the id, not how deep the view is nested.
   */
  public static CommandSendBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.fieldsContainer;
      LinearLayout fieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldsContainer == null) {
        break missingId;
      }

      // This is reached only when all four lookups returned views, and the cast assumes the layout
      // root is a LinearLayout.
      return new CommandSendBinding((LinearLayout) rootView, toolbar, sendButton, progressBar, fieldsContainer);
    }
    // On a miss, id still holds the id that failed, so the message reads Missing required view
    // with ID: followed by that view's resource name, such as the one for progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
