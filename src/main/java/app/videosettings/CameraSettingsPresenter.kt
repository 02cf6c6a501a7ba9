package app.videosettings

import go.GeoFencesController

interface CameraSettingsPresenter : GeoFencesController<SettingsView> {
    /**
     * VideoSettingsFragment passes the unit id and the output of
     * VideoSettingsPresentation.toSummaryItems.
     */
    fun updateCameras(unitId: Long, cameras: List<Triple<Int, Int, String>>)
}
