/*
 * Orders VehicleField values by the position of their name in a fixed list. Fields are grouped as
 * general details, then engine, then cargo.
 */
package unitinfo

import model.VehicleField

object FieldOrderComparator : Comparator<VehicleField> {

    private val FIELD_ORDER = listOf(
            "vin",
            "vehicle_class",
            "registration_plate",
            "brand",
            "model",
            "year",
            "color",
            "vehicle_type",
            "comment",

            "engine_model",
            "engine_power",
            "engine_displacement",
            "primary_fuel_type",

            "cargo_type",
            "carrying_capacity",
            "width",
            "height",
            "depth",
            "effective_capacity",
            "gross_vehicle_weight",
            "axles"
    ).map { x -> VehicleField(name = x) }

    // Position of "comment" in FIELD_ORDER
    const val COMMENT_INDEX = 8

    override fun compare(x: VehicleField?, y: VehicleField?): Int {
        // indexOf depends on VehicleField's equals matching these name-only instances. A name that
        // is not in the list gives -1, so it sorts before every listed field. For example, "brand"
        // (3) against "year" (5) gives a negative result.
        val i = FIELD_ORDER.indexOf(VehicleField(name = x?.name))
        val j = FIELD_ORDER.indexOf(VehicleField(name = y?.name))

        return i.compareTo(j)
    }
}
