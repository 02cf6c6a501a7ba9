/*
 * Resolves the dialog_stream_settings layout into a binding that holds a cameras container, cancel
 * and confirm buttons and a map switch under a FrameLayout root. inflate inflates the layout and
 * then calls bind. bind looks the four views up in that order and throws, naming the first missing
 * id, instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class StreamSettingsBinding {
  private final FrameLayout rootView;

  /**
   * camerasContainer is a LinearLayout held as a container; any children added to it are not
   * tracked by this binding.
   */
  public final LinearLayout camerasContainer;

  public final Button cancelButton;

  public final Button confirmButton;

  public final SwitchCompat mapSwitch;

  private StreamSettingsBinding(FrameLayout rootView, LinearLayout camerasContainer, Button cancelButton, Button confirmButton, SwitchCompat mapSwitch) {
    this.rootView = rootView;
    this.camerasContainer = camerasContainer;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.mapSwitch = mapSwitch;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StreamSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_stream_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StreamSettingsBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookup order decides what is reported: an absent camerasContainer is named even if every
      // other view is missing too.
      id = R.id.camerasContainer;
      LinearLayout camerasContainer = ViewBindings.findChildViewById(rootView, id);
      if (camerasContainer == null) {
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

      id = R.id.mapSwitch;
      // mapSwitch must be an AppCompat SwitchCompat; a platform Switch at that id fails the cast
      // implied by this typed assignment.
      SwitchCompat mapSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mapSwitch == null) {
        break missingId;
      }

      return new StreamSettingsBinding((FrameLayout) rootView, camerasContainer, cancelButton, confirmButton, mapSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
