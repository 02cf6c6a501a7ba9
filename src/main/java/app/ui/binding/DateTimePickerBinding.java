/*
 * Holds typed references to the eleven views of the dialog_date_time_picker layout under a
 * FrameLayout root. These are the back and close images, the confirm, cancel and switch buttons, a
 * LinearLayout container, three text views, a CalendarView for the date and a TimePicker for the
 * time. inflate creates the layout detached, adds it to parent only on request and passes it to
 * bind. bind resolves every id before building the binding and throws if any is absent. The
 * binding keeps no state beyond these final references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class DateTimePickerBinding {
  private final FrameLayout rootView;

  public final ImageView backButton;

  public final Button cancelButton;

  public final ImageView closeButton;

  public final Button confirmButton;

  public final LinearLayout container;

  public final TextView dateLabel;

  public final CalendarView datePicker;

  public final TextView dateTimeText;

  public final TextView label;

  public final Button switchButton;

  public final TimePicker timePicker;

  private DateTimePickerBinding(FrameLayout rootView, ImageView backButton, Button cancelButton, ImageView closeButton, Button confirmButton, LinearLayout container, TextView dateLabel, CalendarView datePicker, TextView dateTimeText, TextView label, Button switchButton, TimePicker timePicker) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
    this.container = container;
    this.dateLabel = dateLabel;
    this.datePicker = datePicker;
    this.dateTimeText = dateTimeText;
    this.label = label;
    this.switchButton = switchButton;
    this.timePicker = timePicker;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static DateTimePickerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use parent's layout params for the
    // root while still returning the root itself. parent may be null only when attachToParent is
    // false.
    View root = inflater.inflate(R.layout.dialog_date_time_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DateTimePickerBinding bind(View rootView) {
    int id;
    // The eleven lookups run in alphabetical order of id name. The first null jumps past the
    // return to the error below, with id set to that view's id.
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.datePicker;
      CalendarView datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.dateTimeText;
      TextView dateTimeText = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeText == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.switchButton;
      Button switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      // All eleven views exist at this point. A root that is not a FrameLayout fails this cast
      // with ClassCastException.
      return new DateTimePickerBinding((FrameLayout) rootView, backButton, cancelButton, closeButton, confirmButton, container, dateLabel, datePicker, dateTimeText, label, switchButton, timePicker);
    }
    // getResourceName maps the failing id to a name like package:id/timePicker. It throws
    // Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
