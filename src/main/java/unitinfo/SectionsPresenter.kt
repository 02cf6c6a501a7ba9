/*
 * The presenter contract for the sections screen. It works with SectionsView and also acts as an
 * EventSink.
 */
package unitinfo

import app.alert.EventSink
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface SectionsPresenter : MvpPresenter<SectionsView>, EventSink {
    fun loadSections(sectionId: Long, animate: Boolean = false)
    fun selectSection(position: Long)
    fun onBackPressed()
    fun onRetry()
    fun setSectionExpanded(sectionId: String, isExpanded: Boolean)
    fun openUrl(url: String)
}
