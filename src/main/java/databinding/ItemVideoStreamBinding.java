/*
 * Binds the item_video_stream layout, a FrameLayout wrapping one VideoFilesView. inflate creates
 * it and calls bind, which looks that single child up under the root. bind either returns the
 * binding or throws a NullPointerException with the child's resource name.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;
import com.jalberix.wialon.presentation.support.views.videofiles.VideoFilesView;

import ch.twotrack.twotrackgpstracking.R;

public final class ItemVideoStreamBinding {
  private final FrameLayout rootView;

  public final VideoFilesView videoFilesView;

  private ItemVideoStreamBinding(FrameLayout rootView, VideoFilesView videoFilesView) {
    this.rootView = rootView;
    this.videoFilesView = videoFilesView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemVideoStreamBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Unattached inflation still takes layout params from parent; addView then attaches the view
    // only if asked.
    View root = inflater.inflate(R.layout.item_video_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemVideoStreamBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.videoFilesView;
      VideoFilesView videoFilesView = ViewBindings.findChildViewById(rootView, id);
      if (videoFilesView == null) {
        break missingId;
      }

      // Reached only when videoFilesView was found; the root itself must be a FrameLayout or the
      // cast throws ClassCastException.
      return new ItemVideoStreamBinding((FrameLayout) rootView, videoFilesView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
