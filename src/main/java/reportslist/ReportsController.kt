package reportslist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.reports.ReportFragment
import ch.twotrack.twotrackgpstracking.R
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction

/**
 * The reports page as a screen of its own (outside the root screen's pages): a toolbar over the
 * report builder, which loads its templates and items when the screen is shown.
 */
class ReportsController : Controller {

    constructor() : super()
    constructor(args: Bundle) : super(args)

    private var container: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val content = FrameLayout(context).apply { id = View.generateViewId() }
        val toolbar = Toolbar(context).apply {
            title = context.getString(R.string.reports)
            setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        this.container = content
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        val content = container ?: return
        val childRouter = getChildRouter(content)
        val isNew = !childRouter.hasRootController()
        if (isNew) {
            childRouter.setRoot(RouterTransaction.with(ReportFragment()))
        }
        // The builder loads once its own view exists, as the root screen's page does when shown.
        view.post {
            val page = childRouter.backstack.firstOrNull()?.controller as? ReportFragment ?: return@post
            if (page.view != null) {
                if (isNew) page.loadPendingData() else page.onResumeLoad(false)
            }
        }
    }

    override fun onDestroyView(view: View) {
        container = null
        super.onDestroyView(view)
    }
}
