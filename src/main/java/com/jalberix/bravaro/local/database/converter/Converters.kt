/*
 * Turns column values into JSON text and back with one shared Gson instance; nullable values and
 * null texts pass through as null, except that IdListConverter.parse returns an empty list.
 */
package com.jalberix.bravaro.local.database.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.item.UnitPropertyData

// Column converters of the app's database: values kept as JSON text.

private val gson = Gson()

object UnitPropertyConverter {
    fun convert(property: UnitPropertyData): String = gson.toJson(property)

    fun parse(json: String?): UnitPropertyData? = json?.let { gson.fromJson(it, UnitPropertyData::class.java) }
}

object ParametersConverter {
    fun format(parameters: Map<String, String>?): String? = parameters?.let { gson.toJson(it) }

    /**
     * The anonymous TypeToken keeps the generic map type that Gson needs to build the right key
     * and value types.
     */
    fun parse(json: String?): Map<String, String>? = json?.let { gson.fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }
}

object SensorsConverter {
    fun format(sensors: Map<Long, Pair<String, String>>?): String? = sensors?.let { gson.toJson(it) }

    /**
     * Long keys are written as JSON object names and read back as Long through the TypeToken.
     */
    fun parse(json: String?): Map<Long, Pair<String, String>>? =
        json?.let { gson.fromJson(it, object : TypeToken<Map<Long, Pair<String, String>>>() {}.type) }
}

object IdListConverter {
    fun format(ids: List<Long>): String = gson.toJson(ids)

    fun parse(json: String?): List<Long> = json?.let { gson.fromJson<List<Long>>(it, object : TypeToken<List<Long>>() {}.type) }.orEmpty()
}

object SensorValuesConverter {
    fun format(values: Map<Long, String>?): String? = values?.let { gson.toJson(it) }

    fun parse(json: String?): Map<Long, String>? = json?.let { gson.fromJson(it, object : TypeToken<Map<Long, String>>() {}.type) }
}
