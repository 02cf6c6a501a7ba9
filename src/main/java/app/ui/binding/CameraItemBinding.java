/*
 * Holds typed references to the views of the item_camera_setting layout: a LinearLayout root with
 * a name field, a row, a checkbox, an edit button and a title. inflate builds the views without
 * attaching them, adds the root to parent only when asked, then hands it to bind. bind looks up
 * each child by id in turn and builds the binding only if all five are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.jalberix.wialon.presentation.support.views.BackPressedEditText;

import ch.twotrack.twotrackgpstracking.R;

public final class CameraItemBinding {
  private final LinearLayout rootView;

  public final BackPressedEditText cameraName;

  public final LinearLayout cameraRow;

  public final CheckBox checkBox;

  public final ImageView editButton;

  public final TextView title;

  private CameraItemBinding(LinearLayout rootView, BackPressedEditText cameraName, LinearLayout cameraRow, CheckBox checkBox, ImageView editButton, TextView title) {
    this.rootView = rootView;
    this.cameraName = cameraName;
    this.cameraRow = cameraRow;
    this.checkBox = checkBox;
    this.editButton = editButton;
    this.title = title;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CameraItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false and then calling addView makes the result the layout
    // root, not parent, and bind casts that root to LinearLayout. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_camera_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CameraItemBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding that view's id, so the
    // error below names the first missing view.
    missingId: {
      id = R.id.cameraName;
      BackPressedEditText cameraName = ViewBindings.findChildViewById(rootView, id);
      if (cameraName == null) {
        break missingId;
      }

      id = R.id.cameraRow;
      LinearLayout cameraRow = ViewBindings.findChildViewById(rootView, id);
      if (cameraRow == null) {
        break missingId;
      }

      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CameraItemBinding((LinearLayout) rootView, cameraName, cameraRow, checkBox, editButton, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
