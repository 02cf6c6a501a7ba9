package app.geofence

import android.os.Bundle
import io.Restorable

class DescriptionScreenState : Restorable<TrackViewModel?> {

    companion object

    override fun bind(value: TrackViewModel?, hidden: Boolean) {
    }

    override fun save(out: Bundle) {
    }

    override fun restore(savedInstanceState: Bundle?): Restorable<TrackViewModel?>? {
        return if (savedInstanceState == null) null else this
    }
}
