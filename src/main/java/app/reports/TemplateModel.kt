/*
 * A report template value that names the item type it targets and holds optional bindings to
 * units, groups, units by group, geofences and geofence groups. Equality and hashing cover every
 * constructor field and compare lists by content. It is Parcelable with a hand-written layout: id,
 * item type, name and resource id come first. Three long lists follow, each led by a presence flag
 * and size, and then two string lists. createFromParcel must read the fields in exactly that
 * order.
 */
package app.reports

import android.os.Parcel
import android.os.Parcelable
import app.common.BaseItem

class TemplateModel(

    val id: Long,

    val itemType: ItemType,

    override val name: String,

    val resourceId: Long,

    val unitBindings: List<Long>?,

    val groupsBindings: List<Long>?,

    val unitsByGroupBindings: List<Long>?,

    val geoFencesBinding: List<String>?,

    val geoFencesGroupBinding: List<String>?

) : BaseItem(), Parcelable {

    /**
     * Compares all nine fields, so two templates with the same id but different bindings are
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TemplateModel) return false

        if (this.id != other.id) return false
        if (this.itemType != other.itemType) return false
        if (this.name != other.name) return false
        if (this.resourceId != other.resourceId) return false
        if (this.unitBindings != other.unitBindings) return false
        if (this.groupsBindings != other.groupsBindings) return false
        if (this.unitsByGroupBindings != other.unitsByGroupBindings) return false
        if (this.geoFencesBinding != other.geoFencesBinding) return false
        if (this.geoFencesGroupBinding != other.geoFencesGroupBinding) return false

        return true
    }

    /**
     * Hashes the same fields that equals compares, using the 31 multiplier, with null lists adding
     * 0. This keeps the hash consistent with equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + itemType.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + resourceId.hashCode()
        result = 31 * result + (unitBindings?.hashCode() ?: 0)
        result = 31 * result + (groupsBindings?.hashCode() ?: 0)
        result = 31 * result + (unitsByGroupBindings?.hashCode() ?: 0)
        result = 31 * result + (geoFencesBinding?.hashCode() ?: 0)
        result = 31 * result + (geoFencesGroupBinding?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TemplateModel(id=$id, itemType=$itemType, name=$name, resourceId=$resourceId, unitBindings=$unitBindings, groupsBindings=$groupsBindings, unitsByGroupBindings=$unitsByGroupBindings, geoFencesBinding=$geoFencesBinding, geoFencesGroupBinding=$geoFencesGroupBinding)"
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        // The item type writes itself here, and createFromParcel reads it back with
        // ItemType.CREATOR at the same position.
        itemType.writeToParcel(out, flags)
        out.writeString(name)
        out.writeLong(resourceId)
        // A null list writes only flag 0. A non-null list writes flag 1, its size, then each id.
        // For example, [7, 9] writes 1, 2, 7, 9, and an empty list writes 1, 0, so null and empty
        // stay distinct.
        if (unitBindings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(unitBindings.size)
            for (id in unitBindings) {
                out.writeLong(id)
            }
        }

        if (groupsBindings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(groupsBindings.size)
            for (id in groupsBindings) {
                out.writeLong(id)
            }
        }

        if (unitsByGroupBindings == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(unitsByGroupBindings.size)
            for (id in unitsByGroupBindings) {
                out.writeLong(id)
            }
        }

        // String lists use the Parcel's own list format, which also keeps null apart from empty.
        out.writeStringList(geoFencesBinding)
        out.writeStringList(geoFencesGroupBinding)

    }

    /**
     * Named CREATOR so the Android Parcelable machinery finds it as the creator field.
     */
    companion object CREATOR : Parcelable.Creator<TemplateModel> {
        override fun createFromParcel(source: Parcel): TemplateModel {

            val id = source.readLong()
            val itemType = ItemType.CREATOR.createFromParcel(source)
            // The name was written from a non-null String, so the assertion holds for parcels
            // produced by writeToParcel.
            val name = source.readString()!!
            val resourceId = source.readLong()

            val unitBindings: ArrayList<Long>?
            val hasUnit = source.readInt()
            // Flag 0 means the list was null. Any other value is followed by a size and that many
            // longs.
            if (hasUnit == 0) {
                unitBindings = null
            } else {
                val size = source.readInt()
                unitBindings = ArrayList(size)
                for (i in 0 until size) {
                    unitBindings.add(source.readLong())
                }
            }

            val groupsBindings: ArrayList<Long>?
            val hasGroup = source.readInt()
            if (hasGroup == 0) {
                groupsBindings = null
            } else {
                val size = source.readInt()
                groupsBindings = ArrayList(size)
                for (i in 0 until size) {
                    groupsBindings.add(source.readLong())
                }
            }

            val unitsByGroupBindings: ArrayList<Long>?
            val hasUnitsByGroup = source.readInt()
            if (hasUnitsByGroup == 0) {
                unitsByGroupBindings = null
            } else {
                val size = source.readInt()
                unitsByGroupBindings = ArrayList(size)
                for (i in 0 until size) {
                    unitsByGroupBindings.add(source.readLong())
                }
            }

            // Read after the three long lists, matching the order used in writeToParcel.
            val geoFencesBinding = source.createStringArrayList()
            val geoFencesGroupBinding = source.createStringArrayList()

            return TemplateModel(
                id,
                itemType,
                name,
                resourceId,
                unitBindings,
                groupsBindings,
                unitsByGroupBindings,
                geoFencesBinding,
                geoFencesGroupBinding
            )
        }

        override fun newArray(size: Int): Array<TemplateModel?> {
            return arrayOfNulls(size)
        }
    }

}
