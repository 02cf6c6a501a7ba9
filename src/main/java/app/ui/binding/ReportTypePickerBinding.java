/*
 * Binds the radio group, the confirm and cancel buttons and the close button of the
 * report_type_picker layout to one FrameLayout-rooted object. inflate produces the view tree
 * without attaching it unless asked, then calls bind. bind resolves the four views in that order
 * and either returns the binding or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of report_type_picker. bind throws rather than build a binding with a missing
 * view.
 */
public final class ReportTypePickerBinding {
  private final FrameLayout rootView;

  /**
   * radioGroup is held as the group only; individual options are reached through it, since no
   * option has its own field.
   */
  public final RadioGroup radioGroup;

  public final Button confirmButton;

  public final Button cancelButton;

  public final ImageView closeButton;

  private ReportTypePickerBinding(FrameLayout rootView, RadioGroup radioGroup, Button confirmButton, Button cancelButton, ImageView closeButton) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ReportTypePickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report_type_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups search below the given root, so passing a child view instead of the layout's root
   * would miss views outside that child.
   */
  public static ReportTypePickerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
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

      // The FrameLayout cast requires the layout root to be that type.
      return new ReportTypePickerBinding((FrameLayout) rootView, radioGroup, confirmButton, cancelButton, closeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
