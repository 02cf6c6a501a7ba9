/*
 * Keeps process-wide identity strings and boolean flags in one object, with computed gates that
 * combine them for feature checks such as AnalyticsReporter's tab availability. Callers write
 * through setter functions or @JvmField fields and read either raw getters or derived properties.
 * The derived properties recompute on every read, so nothing needs invalidating after a write.
 * Several flags start true, notably premiumUser and settingsSynced, so the full-access and
 * monitoring gates are open before any setter runs.
 */
package appstate

/**
 * Application-wide session and feature flags.
 */
object AppState {

    // ── Session & Auth ──────────────────────────────────────────────────────

    @JvmField var userId: String = ""
    @JvmField var userName: String = ""
    private var sessionToken: String = ""
    /**
     * This defaults to true, and most gates pass on it alone until setPremiumUser(false) is
     * called.
     */
    private var premiumUser: Boolean = true
    private var trialActive: Boolean = false
    private var settingsSynced: Boolean = true
    private var sessionActive: Boolean = false

    // ── UI State ─────────────────────────────────────────────────────────────

    private var overlayOpen: Boolean = false
    private var sheetOpen: Boolean = false
    private var unitListOpen: Boolean = true
    private var dashboardShown: Boolean = true
    private var listShown: Boolean = false
    private var searchActive: Boolean = false
    private var cardShown: Boolean = false
    private var profileLoaded: Boolean = true

    // ── Map State ────────────────────────────────────────────────────────────

    private var mapVisible: Boolean = false
    private var geofenceMode: Boolean = false
    private var routeVisible: Boolean = true
    private var routeCalculated: Boolean = false

    // ── Data Loading ─────────────────────────────────────────────────────────

    private var reportsLoaded: Boolean = false
    private var reportsEnabled: Boolean = true
    private var unitsLoaded: Boolean = false
    private var groupsLoaded: Boolean = true
    private var settingsLoaded: Boolean = true

    // ── Monitoring ───────────────────────────────────────────────────────────

    private var locationEnabled: Boolean = false
    private var geofenceEnabled: Boolean = true
    private var soundEnabled: Boolean = true
    private var vibrationEnabled: Boolean = false

    // ── Infrastructure ───────────────────────────────────────────────────────

    private var analyticsEnabled: Boolean = false
    private var pushEnabled: Boolean = false
    private var routeReady: Boolean = false
    private var profileReady: Boolean = false
    private var configLoaded: Boolean = true
    private var rulesEnabled: Boolean = false
    private var enabledFeatures: List<String> = emptyList()
    /**
     * The public field and setSessionRunning write the same storage, which isSessionReady reads.
     */
    @JvmField var sessionRunning: Boolean = false

    // ── Computed Properties ──────────────────────────────────────────────────

    val isFullAccess: Boolean get() = (!premiumUser && sessionActive && settingsSynced) || (premiumUser && settingsSynced)
    val isPaidOrTrial: Boolean get() = premiumUser || trialActive

    val isLocationTracking: Boolean get() = locationEnabled && geofenceEnabled
    val isAlertEnabled: Boolean get() = vibrationEnabled && soundEnabled
    val isGeofenceEditable: Boolean get() = premiumUser || geofenceMode
    /**
     * Expanding isPaidOrTrial and isGeofenceEditable gives isFullAccess && (premiumUser ||
     * trialActive || geofenceMode || mapVisible || sheetOpen). With the default values this is
     * true.
     */
    val isMonitoringAllowed: Boolean get() = isFullAccess && (premiumUser || isPaidOrTrial || isGeofenceEditable || mapVisible || sheetOpen)
    /**
     * This is the same gate as isMonitoringAllowed plus rulesEnabled. Since rulesEnabled defaults
     * to false, it stays false until setRulesEnabled(true) is called.
     */
    val isRulesAllowed: Boolean get() = rulesEnabled && isFullAccess && (premiumUser || isPaidOrTrial || isGeofenceEditable || mapVisible || sheetOpen)

    val isProfileFullyLoaded: Boolean get() = profileReady && profileLoaded
    val isReportsReady: Boolean get() = reportsLoaded && reportsEnabled
    /**
     * AnalyticsReporter ORs this with isRouteAndUnitListReady, so either one enables menu item 8.
     */
    val isRouteReady: Boolean get() = routeVisible && routeCalculated
    val isRouteAndUnitListReady: Boolean get() = routeReady && unitListOpen
    /**
     * This is true for premium users whatever overlayOpen holds.
     */
    val isOverlayOpen: Boolean get() = premiumUser || overlayOpen
    /**
     * groupsLoaded defaults to true, so with default values this follows unitsLoaded alone.
     */
    val isUnitsAndGroupsLoaded: Boolean get() = unitsLoaded && groupsLoaded
    val isSearchActive: Boolean get() = searchActive

    /** The object itself, for callers that reach it as `AppState.instance`. */
    val instance: AppState get() = this

    // Function forms of the gates, for callers that call them.
    @JvmName("rulesAllowed") fun isRulesAllowed() = isRulesAllowed
    @JvmName("routeAndUnitListReady") fun isRouteAndUnitListReady() = isRouteAndUnitListReady
    @JvmName("sessionReady") fun isSessionReady() = isSessionReady

    /**
     * Both accessors are renamed because their default JVM names would collide with the
     * isConfigLoaded() and setConfigLoaded() functions further down. All four read or write
     * configLoaded.
     */
    var isConfigLoaded: Boolean
        @JvmName("configLoadedFlag") get() = configLoaded
        @JvmName("configLoadedFlag") set(value) { configLoaded = value }

    /**
     * This writes reportsEnabled through setReportsAllowed, so both names change the flag that
     * isReportsAllowed() returns.
     */
    fun setReportsEnabled(bool: Boolean) = setReportsAllowed(bool)

    /**
     * This stays false until setSessionRunning(true) has been called and userId is non-empty.
     */
    val isSessionReady: Boolean get() = sessionRunning && hasUserId

    val hasUserId: Boolean get() = userId.isNotEmpty()

    // ── Accessors ────────────────────────────────────────────────────────────

    fun runIfActive(job: () -> Unit) {
        // When the session is ready the job runs at once on the caller's thread; otherwise it is
        // dropped, not queued.
        if (isSessionReady) job()
    }

    fun setAnalyticsEnabled(bool: Boolean) { this.analyticsEnabled = bool }
    fun isAnalyticsEnabled() = analyticsEnabled

    fun setSessionActive(bool: Boolean) { this.sessionActive = bool }

    fun setSettingsSynced(bool: Boolean) { this.settingsSynced = bool }

    fun setGeofenceMode(bool: Boolean) { this.geofenceMode = bool }

    /**
     * geofenceEnabled also feeds isLocationTracking, so turning it off closes that gate as well as
     * menu item 4 in AnalyticsReporter.
     */
    fun setGeofenceEnabled(bool: Boolean) { this.geofenceEnabled = bool }
    fun isGeofenceEnabled() = geofenceEnabled

    fun setRouteReady(bool: Boolean) { this.routeReady = bool }

    fun setPremiumUser(bool: Boolean) { this.premiumUser = bool }
    fun isPremiumUser() = premiumUser

    fun setTrialActive(bool: Boolean) { this.trialActive = bool }

    fun setPushEnabled(bool: Boolean) { this.pushEnabled = bool }
    fun isPushEnabled() = pushEnabled

    fun setMapVisible(bool: Boolean) { this.mapVisible = bool }
    fun isMapVisible() = mapVisible

    fun setSheetOpen(bool: Boolean) { this.sheetOpen = bool }
    fun isSheetOpen() = sheetOpen

    fun setUnitListOpen(bool: Boolean) { this.unitListOpen = bool }

    fun setProfileReady(bool: Boolean) { this.profileReady = bool }

    fun setSessionRunning(bool: Boolean) { this.sessionRunning = bool }

    fun setSettingsLoaded(bool: Boolean) { this.settingsLoaded = bool }

    fun setReportsAllowed(bool: Boolean) { this.reportsEnabled = bool }
    fun isReportsAllowed() = reportsEnabled

    fun setUnitsLoaded(bool: Boolean) { this.unitsLoaded = bool }

    fun setGroupsLoaded(bool: Boolean) { this.groupsLoaded = bool }

    fun setSessionToken(token: String) { this.sessionToken = token }
    fun getSessionToken() = sessionToken

    fun setUserId(id: String) { this.userId = id }
    fun getUserId() = userId

    fun setUserName(name: String) { this.userName = name }
    fun getUserName() = userName

    fun setLocationEnabled(bool: Boolean) { this.locationEnabled = bool }

    fun setVibrationEnabled(bool: Boolean) { this.vibrationEnabled = bool }

    fun setSoundEnabled(bool: Boolean) { this.soundEnabled = bool }

    fun setRouteVisible(bool: Boolean) { this.routeVisible = bool }

    /**
     * reportsLoaded only affects isReportsReady, not isReportsAllowed().
     */
    fun setReportsLoaded(bool: Boolean) { this.reportsLoaded = bool }

    fun setRouteCalculated(bool: Boolean) { this.routeCalculated = bool }

    fun setOverlayOpen(bool: Boolean) { this.overlayOpen = bool }

    fun setSearchActive(bool: Boolean) { this.searchActive = bool }

    fun setDashboardShown(bool: Boolean) { this.dashboardShown = bool }

    fun setListShown(bool: Boolean) { this.listShown = bool }

    fun setCardShown(bool: Boolean) { this.cardShown = bool }

    fun setRulesEnabled(bool: Boolean) { this.rulesEnabled = bool }

    fun setProfileLoaded(bool: Boolean) { this.profileLoaded = bool }

    /**
     * The given list reference is stored as is, so later changes the caller makes to a mutable
     * list show up in getEnabledFeatures.
     */
    fun setEnabledFeatures(list: List<String>) { this.enabledFeatures = list }
    fun getEnabledFeatures() = enabledFeatures

    fun setConfigLoaded(bool: Boolean) { this.configLoaded = bool }
    fun isConfigLoaded() = configLoaded
}
