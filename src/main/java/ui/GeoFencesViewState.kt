package ui

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The summary tab keeps nothing across views: a new view asks for fresh data.
 */
class GeoFencesViewState : ViewState<GeoFencesView> {

    override fun apply(view: GeoFencesView, retained: Boolean) {
        view.requestData(!retained)
    }
}
