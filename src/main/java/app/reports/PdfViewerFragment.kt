/*
 * Shows a report PDF from a local file path, lets the user share it, and opens coordinate links
 * from the document in a maps app. The path arrives through a constructor and is copied into args,
 * so the Bundle constructor can recover it when the screen is rebuilt; onAttach also passes it to
 * the view state. loadPdf runs when a saved view state is restored, when a new view state instance
 * is created, and whenever showFilePath supplies a new path. While attached, the screen follows
 * the sensor orientation, and leaving by back switches it to no-sensor.
 */
package app.reports

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import app.ui.binding.PdfViewerBinding
import java.io.File
import app.ui.common.show
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import app.alert.ViewStateScreen

class PdfViewerFragment : ViewStateScreen<ReportView, ReportPresenter, FileUriState>,
    ReportView {

    /**
     * This is set by either constructor and replaced by showFilePath; loadPdf reads it afresh each
     * time it runs.
     */
    private var filePath: String? = null
    private lateinit var binding: PdfViewerBinding

    constructor(filePath: String) : super() {
        this.filePath = filePath
        // Keeping the path in args lets the Bundle constructor rebuild this screen with the same
        // file.
        args.putString("filePath", filePath)
    }

    constructor(args: Bundle) : super(args) {
        filePath = args.getString("filePath")
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The path goes to the view state only if one already exists.
        filePath?.let { getViewState()?.setFileUri(it) }

        // Sensor orientation lets the document rotate; handleBack switches it to no-sensor before
        // the screen leaves.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun handleBack(): Boolean {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
        return super.handleBack()
    }

    override fun createPresenter(): ReportPresenterImpl = component.reportPresenter()

    override fun createViewState(): FileUriState = FileUriState()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        binding = PdfViewerBinding.inflate(inflater, container, false)
        // The toolbar title is only the file name, so /x/y/report.pdf shows as report.pdf.
        binding.toolbar.title = File(filePath).name
        binding.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        binding.shareButton.setOnClickListener {
            // This posts an analytics event with this name before sharing; see
            // ReportPresenterImpl.showMessage.
            presenter.showMessage("path_report_share")
            filePath?.let { presenter.openFile(it) }
        }
        // Keeps the content clear of the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = insets.systemWindowInsetBottom
            params.topMargin = insets.systemWindowInsetTop
            // Consuming the insets stops them from reaching child views, so they are not applied a
            // second time.
            insets.consumeSystemWindowInsets()
        }
        return binding.root
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        // A restored screen loads the PDF here, after the base class has applied the saved state.
        loadPdf(view)
    }

    override fun onNewViewStateInstance() {
        // For a fresh view state, the PDF loads only if the view already exists.
        view?.let {
            loadPdf(it)
        }
    }

    override fun showFilePath(path: String) {
        filePath = path
        view?.let { loadPdf(it) }
    }

    private fun loadPdf(view: View) {
        val file = File(filePath)
        // A missing file leaves the PDF view untouched, with nothing shown or reported.
        if (file.exists()) {
            try {
                binding.pdfView.show()
                binding.pdfView.fromFile(file)
                    .spacing(10)
                    .scrollHandle(DefaultScrollHandle(view.context))
                    .linkHandler {
                        // Links with no URI, or an empty one, do nothing.
                        it.link.uri?.let { text ->
                            if (text.isNotEmpty()) {
                                openMapLink(text)
                            }
                        }
                    }
                    .load()
            } catch (e: Exception) {
                // Load errors are printed and otherwise ignored.
                e.printStackTrace()
            }
        }
    }

    private fun openMapLink(link: String) {
        // With Google Maps installed, a link opens only if its q parameter holds exactly two
        // numbers. For example, q=52.5,13.4 becomes geo:52.5,13.4?q=52.5,13.4(52.5, 13.4);
        // anything else is dropped.
        if (isMapsInstalled()) {
            // Links carry the coordinates as "lat,lon" in the "q" parameter.
            Uri.parse(link).takeIf { it.isHierarchical }?.getQueryParameter("q")
                ?.split(",")
                ?.takeIf { it.size == 2 }
                ?.let { list ->
                    val lat = list[0].toDoubleOrNull()
                    val lon = list[1].toDoubleOrNull()
                    if (lat != null && lon != null) {
                        val uri =
                            "geo:$lat,$lon?q=$lat,$lon($lat, $lon)"

                        val gmmIntentUri = Uri.parse(uri)
                        Intent(Intent.ACTION_VIEW, gmmIntentUri)
                            .apply { setPackage("com.google.android.apps.maps") }
                            .also { intent ->
                                startActivity(intent)
                            }
                    }
                }
        } else {
            // Without Google Maps, the raw link goes to any app that handles it; if none does, the
            // error is printed.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun isMapsInstalled(): Boolean {
        val packageManager: PackageManager? = activity?.packageManager
        // The app counts as installed only when the package manager returns a launch intent for
        // it, and with no activity the result is false.
        return packageManager?.getLaunchIntentForPackage("com.google.android.apps.maps") != null
    }
}
