/*
 * Describes one entry in the report item lists (a unit, group, geofence or geofence group) and
 * lets it travel between screens as a Parcelable. writeToParcel and CREATOR must handle the same
 * fields in the same order: id, name, iconUrl, a flag plus ItemType, a flag plus count and ids,
 * isChecked, then the two body properties. The three from... factories build instances from group
 * and geofence objects and set resourceId or type after construction, since those are not
 * constructor arguments.
 */
package app.reports

import android.os.Parcel
import android.os.Parcelable
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import model.GeoFence2 as GeoFenceEntity
import model.GeoFenceGroup
import app.common.BaseItem

data class ItemModel(
    val id: Long,
    override val name: String,
    val iconUrl: String? = null,
    val itemType: ItemType? = null,
    val itemIds: List<Long>? = null,
    val isChecked: Boolean = false
) : BaseItem(), Parcelable {

    /**
     * These are body properties, so equals, hashCode and copy ignore them. writeToParcel writes
     * them last, so they survive a parcel round trip.
     */
    var type: Int? = null
    var resourceId: Long? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(iconUrl)

        // Each nullable value is preceded by an int flag, 1 when present and 0 when absent, which
        // createFromParcel checks with takeIf before it reads the value.
        if (itemType != null) {
            dest.writeInt(1)
            itemType.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }

        if (itemIds != null) {
            dest.writeInt(1)
            // The size goes before the ids so the reader knows how many longs to consume; for
            // example, [5, 9] writes 1, 2, 5, 9.
            dest.writeInt(itemIds.size)

            itemIds.forEach {
                dest.writeLong(it)
            }
        } else {
            dest.writeInt(0)
        }

        // The flag is stored as an int, 1 for true, and createFromParcel reads it back as
        // readInt() != 0.
        dest.writeInt(if (isChecked) 1 else 0)
        // writeValue tags each value with its type, so a null survives and readValue returns null
        // for it.
        dest.writeValue(type)
        dest.writeValue(resourceId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemModel> {
            override fun createFromParcel(parcel: Parcel): ItemModel {
                return with(parcel) {
                    // Arguments are read in constructor order, which must match the write order;
                    // name uses !!, so a parcel holding a null name throws.
                    ItemModel(
                        readLong(),
                        readString()!!,
                        readString(),
                        readInt().takeIf { it != 0 }?.let { ItemType.CREATOR.createFromParcel(parcel) },
                        readInt().takeIf { it != 0 }?.let {
                            // MutableList(n) calls readLong once per index in turn, so the ids
                            // come back in the order they were written.
                            MutableList(readInt()) { readLong() }
                        }, readInt() != 0
                    ).apply {
                        // The body properties are read inside apply, after construction, matching
                        // their place at the end of writeToParcel.
                        type = readValue(Int::class.java.classLoader) as Int?
                        resourceId = readValue(Long::class.java.classLoader) as Long?
                    }
                }
            }

            override fun newArray(size: Int): Array<ItemModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Geofence groups get no icon or ids; resourceId is set on the new instance because the
         * constructor does not take it.
         */
        fun fromGeoFencesGroup(groupModel: GeoFencesGroup): ItemModel {
            return with(groupModel) {
                ItemModel(
                    geoFencesGroupId,
                    name,
                    itemType = ItemType.GEOFENCES_GROUPS
                ).apply {
                    resourceId = groupModel.resourceId
                }
            }
        }

        /**
         * Group items keep their member ids in itemIds, and type and resourceId stay null.
         */
        fun fromGroup(groupModel: GeoFenceGroup): ItemModel {
            return with(groupModel) {
                ItemModel(
                    id,
                    name,
                    icon,
                    ItemType.GROUPS,
                    itemIds
                )
            }
        }

        /**
         * this@with refers to the geofence, because inside apply a bare type or resourceId would
         * resolve to the new item's own property.
         */
        fun fromGeoFence(geoFenceModel: GeoFenceEntity): ItemModel {
            return with(geoFenceModel) {
                ItemModel(
                    id,
                    name,
                    icon,
                    itemType = ItemType.GEOFENCES
                ).apply {
                    type = this@with.type
                    resourceId = this@with.resourceId
                }
            }
        }
    }
}
