/*
 * Declares, without implementing them, the remote geofence operations: each fetch, save and delete
 * call takes a server url, a session id and a locale, and returns its outcome wrapped in ApiResult
 * rather than the bare value. The two build helpers instead turn one RequestParams into another,
 * using a Gson instance that the caller supplies.
 */
package app.geofence.remote

import com.google.gson.Gson
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.model.GeoFence
import com.jalberix.wialon.remote.model.GeoFencesGroup
import network.ApiResult
import request.RequestParams
import java.util.HashMap

/**
 * Contract of the geofence remote service.
 */
interface GeoFenceApi {
    fun fetchGeoFenceDetails(url: String, sid: String, locale: String): ApiResult<List<GeoFenceDetailsData>>
    fun fetchGeoFenceGroup(url: String, sid: String, libId: Long, locale: String): ApiResult<GeoFencesGroup>
    fun fetchGeoFence(url: String, sid: String, libId: Long, locale: String): ApiResult<GeoFence>
    /**
     * Unlike the other calls, the resource id comes first here, before url and sid.
     */
    fun fetchResources(resourceId: Long, url: String, sid: String, locale: String): ApiResult<List<ResourceData>>
    fun saveGeoFence(url: String, sid: String, geofenceId: Long, locale: String): ApiResult<Unit>
    fun deleteGeoFence(url: String, sid: String, geofenceId: Long, locale: String): ApiResult<Unit>
    fun buildDetailsData(geofenceData: RequestParams, data: HashMap<Long, List<Long>>, status: Int, gson: Gson): RequestParams
    fun toGeoFenceData(geofenceJson: RequestParams, gson: Gson): RequestParams
}
