/*
 * Resolves the camera label and the on/off switch of item_camera under a LinearLayout root,
 * through inflate or bind, and throws naming the first of the two views that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class ItemCameraBinding {
  private final LinearLayout rootView;

  public final TextView cameraLabel;

  /**
   * SwitchCompat from appcompat; a framework Switch with this ID would fail the cast in bind.
   */
  public final SwitchCompat cameraToggle;

  private ItemCameraBinding(LinearLayout rootView, TextView cameraLabel, SwitchCompat cameraToggle) {
    this.rootView = rootView;
    this.cameraLabel = cameraLabel;
    this.cameraToggle = cameraToggle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemCameraBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No ViewBinding interface and no annotations here; callers get a plain class whose getRoot is
   * the LinearLayout passed in.
   */
  public static ItemCameraBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.cameraLabel;
      TextView cameraLabel = ViewBindings.findChildViewById(rootView, id);
      if (cameraLabel == null) {
        break missingId;
      }

      id = R.id.cameraToggle;
      SwitchCompat cameraToggle = ViewBindings.findChildViewById(rootView, id);
      if (cameraToggle == null) {
        break missingId;
      }

      return new ItemCameraBinding((LinearLayout) rootView, cameraLabel, cameraToggle);
    }
    // If cameraLabel is found but cameraToggle is not, id was last set to R.id.cameraToggle and
    // that is the name resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
