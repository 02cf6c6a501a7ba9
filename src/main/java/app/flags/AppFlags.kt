package app.flags

import android.os.Build

/**
 * Build-time switches and the app's identity for server-side logs.
 */
object AppFlags {

    /** This build serves a tracking-server Local installation, whose licence expiry is checked at start. */
    private const val LOCAL_SERVER_BUILD = false

    private const val APPLICATION_ID = "ch.twotrack.twotrackgpstracking"

    fun isFeatureEnabled(): Boolean = LOCAL_SERVER_BUILD

    fun getApplicationId(): String = APPLICATION_ID

    /** The device as the feedback log names it. */
    fun getDeviceToken(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
