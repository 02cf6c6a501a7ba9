/*
 * Binds one notification template row under a RelativeLayout root: a type icon, name and hint
 * texts, an enable switch and a deletion checkbox. inflate builds the row and passes its root to
 * bind. bind resolves the five children by id in a fixed order and throws on the first one that is
 * absent. The root is reachable only through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.jalberix.wialon.presentation.support.views.IconImageView;

public final class NotificationTemplateItemBinding {
  private final RelativeLayout rootView;

  public final SwitchCompat enableNotification;

  public final TextView notificationTemplateHint;

  public final TextView notificationTemplateName;

  public final IconImageView notificationTypeIcon;

  public final CheckBox selectForDeletion;

  private NotificationTemplateItemBinding(RelativeLayout rootView,
      SwitchCompat enableNotification, TextView notificationTemplateHint,
      TextView notificationTemplateName, IconImageView notificationTypeIcon,
      CheckBox selectForDeletion) {
    this.rootView = rootView;
    this.enableNotification = enableNotification;
    this.notificationTemplateHint = notificationTemplateHint;
    this.notificationTemplateName = notificationTemplateName;
    this.notificationTypeIcon = notificationTypeIcon;
    this.selectForDeletion = selectForDeletion;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static NotificationTemplateItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the row root. When attachToParent is true,
    // parent must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_notification_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotificationTemplateItemBinding bind(View rootView) {
    int id;
    // In this labeled block every miss breaks out with id set to the failed lookup. The code after
    // the block therefore runs only on failure.
    missingId: {
      id = R.id.enableNotification;
      SwitchCompat enableNotification = ViewBindings.findChildViewById(rootView, id);
      if (enableNotification == null) {
        break missingId;
      }

      id = R.id.notificationTemplateHint;
      TextView notificationTemplateHint = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateHint == null) {
        break missingId;
      }

      id = R.id.notificationTemplateName;
      TextView notificationTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateName == null) {
        break missingId;
      }

      id = R.id.notificationTypeIcon;
      IconImageView notificationTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationTypeIcon == null) {
        break missingId;
      }

      id = R.id.selectForDeletion;
      CheckBox selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups pass. A wrong root type shows up as
      // ClassCastException only when every child exists.
      return new NotificationTemplateItemBinding((RelativeLayout) rootView, enableNotification,
          notificationTemplateHint, notificationTemplateName, notificationTypeIcon,
          selectForDeletion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers always get either a complete binding or an
    // exception, never a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
