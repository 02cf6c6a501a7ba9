/*
 * Gathers the six child views of the controller_streaming layout, a close button, pause and play
 * icons, a progress bar, a title and a VideoView, under one FrameLayout root. inflate creates the
 * tree and passes it to bind. bind resolves the children in that order and constructs the binding
 * only when all six are found. The binding holds references only; it starts no playback and sets
 * no state on any view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.viewbinding.ViewBindings;

import ch.twotrack.twotrackgpstracking.R;

public final class StreamingBinding {
  private final FrameLayout rootView;

  public final ImageView closeButton;

  /**
   * pauseIcon and playIcon are two separate ImageViews with their own ids, so both must exist in
   * the layout for bind to succeed.
   */
  public final ImageView pauseIcon;

  public final ImageView playIcon;

  public final ProgressBar progress;

  public final TextView title;

  public final VideoView videoView;

  private StreamingBinding(FrameLayout rootView, ImageView closeButton, ImageView pauseIcon, ImageView playIcon, ProgressBar progress, TextView title, VideoView videoView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.pauseIcon = pauseIcon;
    this.playIcon = playIcon;
    this.progress = progress;
    this.title = title;
    this.videoView = videoView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StreamingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating into parent without attaching keeps attachment under the flag below; with the flag
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.controller_streaming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StreamingBinding bind(View rootView) {
    int id;
    // On any null the block is left, id still holds the id just tried, and the throw below names
    // it; for example, a missing videoView is reported only after the five earlier views were
    // found.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.pauseIcon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      return new StreamingBinding((FrameLayout) rootView, closeButton, pauseIcon, playIcon, progress, title, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
