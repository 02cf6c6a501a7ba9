/*
 * Fetches report templates, maps them for display, caches the list and shows it, and replays the
 * cache to any newly attached view. An empty list and a failed fetch both show the empty state,
 * and a failure leaves the cache unchanged.
 */
package app.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import mappers.mapToReportTemplates
import reporting.GetTemplatesUseCase
import javax.inject.Inject

/**
 * Loads the report templates for the template picker.
 */
class TemplateListPresenter @Inject constructor(
    private val getTemplates: GetTemplatesUseCase
) : MvpBasePresenter<TemplateListView>() {

    /** The list last shown; a new view of the same picker gets it again. */
    private var templates: List<TemplateModel>? = null

    override fun attachView(view: TemplateListView) {
        super.attachView(view)
        templates?.let { if (it.isEmpty()) view.showEmptyTemplates() else view.showTemplates(it) }
    }

    fun loadTemplates() {
        // The old list is hidden before the fetch, so after a failure only the empty state is
        // visible.
        ifViewAttached { view -> view.hideTemplates() }
        getTemplates.execute { result ->
            result.fold(
                { ifViewAttached { view -> view.showEmptyTemplates() } },
                { data ->
                    val templates = mapToReportTemplates(data)
                    this.templates = templates
                    ifViewAttached { view ->
                        if (templates.isEmpty()) view.showEmptyTemplates() else view.showTemplates(templates)
                    }
                }
            )
        }
    }
}
