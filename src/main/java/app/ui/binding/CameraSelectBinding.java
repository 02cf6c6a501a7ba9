/*
 * Typed references to the views of the dialog_camera_select layout under a FrameLayout root: back,
 * cancel and confirm controls, a RadioGroup and a ScrollView. bind resolves the five ids in a
 * fixed order and either returns a full binding or throws. inflate is the entry point when the
 * layout is not yet built.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class CameraSelectBinding {
  private final FrameLayout rootView;

  public final ImageView backButton;

  public final Button cancelButton;

  public final Button confirmButton;

  public final RadioGroup radioGroup;

  public final ScrollView scrollView;

  private CameraSelectBinding(FrameLayout rootView, ImageView backButton, Button cancelButton, Button confirmButton, RadioGroup radioGroup, ScrollView scrollView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.radioGroup = radioGroup;
    this.scrollView = scrollView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CameraSelectBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attach set to false, inflate returns the new root instead of parent.
    View root = inflater.inflate(R.layout.dialog_camera_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are checked in order: back, cancel, confirm, radio group, scroll view. The root is cast to
   * FrameLayout, so a root of another type fails with ClassCastException, but only after every
   * lookup succeeds.
   */
  public static CameraSelectBinding bind(View rootView) {
    int id;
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

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new CameraSelectBinding((FrameLayout) rootView, backButton, cancelButton, confirmButton, radioGroup, scrollView);
    }
    // getResourceName turns the numeric id of the first missing view into its full resource name
    // for the message, in the form package:id/radioGroup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
