package fh

import com.google.gson.Gson
import com.jalberix.wialon.data.model.item.UnitPropertyData

/**
 * The unit property as it is stored (JSON).
 */
object UnitPropertyJson {
    private val gson = Gson()

    fun convert(property: UnitPropertyData): String = gson.toJson(property)

    fun parse(json: String?): UnitPropertyData? = json?.let { gson.fromJson(it, UnitPropertyData::class.java) }
}
