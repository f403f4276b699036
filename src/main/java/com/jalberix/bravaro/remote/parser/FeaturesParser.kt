/*
 * Builds a Features object from JSON: "unlim" becomes a boolean and "svcs" a string-to-int map
 * through Gson, each left null when its key is absent or JSON null.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.model.Features

fun parseFeatures(gson: Gson, jo : JsonObject) : Features {
    return Features().apply {
        unlim = jo.mapIfPresent("unlim") { it.asBoolean }

        val allowedServicesType = object : TypeToken<HashMap<String, Int>>() {}.type
        allowedServices = jo.mapIfPresent("svcs") {
            gson.fromJson<HashMap<String, Int>>(it, allowedServicesType)
        }
    }
}
