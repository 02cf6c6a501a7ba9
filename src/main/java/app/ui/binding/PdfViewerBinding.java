/*
 * Gives typed access to the toolbar, share button and PDF view of the pdf_viewer layout, rooted at
 * a LinearLayout. inflate creates the view tree and passes its root to bind. bind resolves the
 * three children in that order and throws if any is absent, so callers can use pdfView without a
 * null check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import ch.twotrack.twotrackgpstracking.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Typed handles to the views of pdf_viewer. bind throws rather than build a binding with a missing
 * view.
 */
public final class PdfViewerBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  public final ImageView shareButton;

  /**
   * pdfView's type comes from the imported PDF viewer library; the view at R.id.pdfView must be of
   * that class, or the typed lookup fails with a ClassCastException.
   */
  public final PDFView pdfView;

  private PdfViewerBinding(LinearLayout rootView, Toolbar toolbar, ImageView shareButton, PDFView pdfView) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.shareButton = shareButton;
    this.pdfView = pdfView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PdfViewerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pdf_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PdfViewerBinding bind(View rootView) {
    int id;
    // Miss order is toolbar, shareButton, pdfView, and the first null decides which id the
    // exception reports.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      return new PdfViewerBinding((LinearLayout) rootView, toolbar, shareButton, pdfView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
