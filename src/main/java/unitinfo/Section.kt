/*
 * A parent row model that can be expanded and can be passed as a Parcelable. Equality and hashing
 * use only the name. isExpanded holds a one-shot pending expansion state: null means nothing is
 * pending.
 */
package unitinfo

import adapter.Expandable
import android.os.Parcel
import android.os.Parcelable

class Section(
        val name: String,
        val hasChild: Boolean,
        val child: MutableList<SectionChild> = mutableListOf(),
        var value: String = "",
        var isExpanded: Boolean? = null
) : Expandable<SectionChild>, Parcelable {

    override fun getChildren() = child

    override fun hasChildren(): Boolean {
        return hasChild
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Section) return false

        // value, hasChild, children and isExpanded are ignored, so two sections with the same name
        // are equal.
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Based on name alone, so the hash stays consistent with equals.
        result = 31 * result
        return result
    }

    override fun toString(): String {
        return "Section(name=$name, hasChild=$hasChild, child=$child, value=$value, isExpanded=$isExpanded)"
    }

    /**
     * The write order must match createFromParcel exactly: name, hasChild flag, child count, each
     * child, value, then isExpanded.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(if (hasChild) 1 else 0)
        parcel.writeInt(child.size)
        // Each child is written by SectionChild's own format and read back through
        // SectionChild.CREATOR. There are no length markers, so the two formats must stay in step.
        child.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(value)
        val expanded = isExpanded
        // A presence flag comes before the state. null writes 0; false writes 1 and then 0.
        if (expanded == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (expanded) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Section> {
            override fun createFromParcel(parcel: Parcel): Section {
                val name = parcel.readString()!!
                val hasChild = parcel.readInt() != 0
                val size = parcel.readInt()
                val child = ArrayList<SectionChild>(size)
                repeat(size) {
                    child.add(SectionChild.CREATOR.createFromParcel(parcel))
                }
                val value = parcel.readString()!!
                // The second readInt runs only when the presence flag is not 0.
                val isExpanded = if (parcel.readInt() == 0) null else parcel.readInt() != 0
                return Section(name, hasChild, child, value, isExpanded)
            }

            override fun newArray(size: Int): Array<Section?> {
                return arrayOfNulls(size)
            }
        }
    }
}
