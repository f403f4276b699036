/*
 * Holds one command entry read by Gson, its fields filled from the short JSON keys n, c, l, p and
 * a.
 */
package com.jalberix.bravaro.remote.commands

import com.google.gson.annotations.SerializedName

class Command {
    @SerializedName("n") var name: String? = null
    @SerializedName("c") var type: String? = null
    @SerializedName("l") var link: String? = null
    @SerializedName("p") var param: String? = null
    @SerializedName("a") var accessLevel: Long? = null
}
