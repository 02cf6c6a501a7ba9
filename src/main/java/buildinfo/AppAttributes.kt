package buildinfo

/**
 * Service addresses fixed at build time; empty when the build has none.
 */
object AppAttributes {
    val VIDEO_API_URL: String? = ""
    val PLACES_URL: String? = ""
    val GEOCODE_URL: String? = ""
}
