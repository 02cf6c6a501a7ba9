/*
 * Binds the message layout: a LinearLayout root with an action Button and a message TextView.
 * inflate creates and optionally attaches the view, then bind resolves actionButton before
 * messageText. Instead of returning a partial binding, bind throws and names the first id it
 * cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class MessageBinding {
  private final LinearLayout rootView;

  public final Button actionButton;

  public final TextView messageText;

  private MessageBinding(LinearLayout rootView, Button actionButton, TextView messageText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.messageText = messageText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static MessageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MessageBinding bind(View rootView) {
    int id;
    // A break leaves the labeled block on the first null lookup. The code after it turns the id
    // still held in id into its resource name for the exception message.
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new MessageBinding((LinearLayout) rootView, actionButton, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
