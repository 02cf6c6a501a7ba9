/*
 * Holds the views of one notification history row under a LinearLayout root: an icon, the item
 * name, the message text, its time, the template name and a deletion checkbox. inflate creates a
 * row, and bind pulls out six children by id and reuses the root as itemContainer. A row missing
 * any of them throws rather than giving a partly bound instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

import com.jalberix.wialon.presentation.support.views.IconImageView;

public final class NotificationHistoryItemBinding {
  private final LinearLayout rootView;

  public final IconImageView itemIcon;

  public final TextView itemName;

  public final TextView notificationMessage;

  public final TextView notificationMessageTime;

  public final TextView notificationTemplateName;

  /**
   * Refers to the root LinearLayout itself, the same object getRoot returns.
   */
  public final LinearLayout itemContainer;

  public final CheckBox selectForDeletion;

  private NotificationHistoryItemBinding(LinearLayout rootView,
      IconImageView itemIcon, TextView itemName,
      TextView notificationMessage, TextView notificationMessageTime,
      TextView notificationTemplateName, LinearLayout itemContainer,
      CheckBox selectForDeletion) {
    this.rootView = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    this.notificationMessage = notificationMessage;
    this.notificationMessageTime = notificationMessageTime;
    this.notificationTemplateName = notificationTemplateName;
    this.itemContainer = itemContainer;
    this.selectForDeletion = selectForDeletion;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NotificationHistoryItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates against parent to get layout params but never lets the inflater attach, so bind
    // always receives the row root. Attaching happens on the next line, when asked.
    View root = inflater.inflate(R.layout.item_notification_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NotificationHistoryItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.itemIcon;
      // Each lookup searches below the root for the id and casts the result. An itemIcon id used
      // on a view that is not an IconImageView throws ClassCastException here.
      IconImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = R.id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.notificationMessage;
      TextView notificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessage == null) {
        break missingId;
      }

      id = R.id.notificationMessageTime;
      TextView notificationMessageTime = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessageTime == null) {
        break missingId;
      }

      id = R.id.notificationTemplateName;
      TextView notificationTemplateName = ViewBindings.findChildViewById(rootView, id);
      if (notificationTemplateName == null) {
        break missingId;
      }

      // The cast sits after five lookups. If the root is not a LinearLayout but those five ids
      // resolve, this throws ClassCastException, not the missing-id error.
      LinearLayout itemContainer = (LinearLayout) rootView;

      id = R.id.selectForDeletion;
      CheckBox selectForDeletion = ViewBindings.findChildViewById(rootView, id);
      if (selectForDeletion == null) {
        break missingId;
      }

      return new NotificationHistoryItemBinding((LinearLayout) rootView, itemIcon, itemName,
          notificationMessage, notificationMessageTime, notificationTemplateName, itemContainer,
          selectForDeletion);
    }
    // id holds whichever lookup failed. For example, a row lacking only selectForDeletion reports
    // that name, even though every earlier lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
