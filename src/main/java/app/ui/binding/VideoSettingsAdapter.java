/*
 * Implements ViewBinding, so an instance can be passed wherever that interface is expected. It
 * exposes a toolbar, a WebView, an EditText and a done ImageButton under a LinearLayout root.
 * inflate builds the layout and hands the root to bind. bind resolves the four children in order
 * and throws on the first one not found, so every @NonNull field is filled in any instance.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;

/**
 * Typed handles to the views of controller_geofence_description (the description screen of a geofence or group).
 */
public final class VideoSettingsAdapter implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final WebView descriptionWebView;

  /**
   * Typed as EditText, so its text can be edited and read back through getText.
   */
  @NonNull
  public final EditText descriptionTextView;

  @NonNull
  public final ImageButton doneImageButton;

  private VideoSettingsAdapter(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull WebView descriptionWebView, @NonNull EditText descriptionTextView, @NonNull ImageButton doneImageButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.descriptionWebView = descriptionWebView;
    this.descriptionTextView = descriptionTextView;
    this.doneImageButton = doneImageButton;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout return type, which Java allows as
   * a covariant return.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoSettingsAdapter inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.controller_geofence_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoSettingsAdapter bind(@NonNull View rootView) {
    int id;
    // Order is toolbar, descriptionWebView, descriptionTextView, doneImageButton. If the WebView
    // is missing, the toolbar is found first and the exception names descriptionWebView.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.descriptionWebView;
      WebView descriptionWebView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionWebView == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      EditText descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.doneImageButton;
      ImageButton doneImageButton = ViewBindings.findChildViewById(rootView, id);
      if (doneImageButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. The cast requires the layout root to be a
      // LinearLayout.
      return new VideoSettingsAdapter((LinearLayout) rootView, toolbar, descriptionWebView, descriptionTextView, doneImageButton);
    }
    // The name is resolved through rootView's Resources from the id left by the failing lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
