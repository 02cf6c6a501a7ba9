package timezone

import java.util.SimpleTimeZone

/**
 * A moment ([time] in seconds) together with the time zone it is shown in.
 */
data class ZoneTime(
    val time: Long,
    val zone: SimpleTimeZone
)
