/*
 * Feature set carried by a login reply: an unlimited flag and per-service integer values.
 */
package com.jalberix.bravaro.remote.model

class Features {
    var unlim: Boolean? = null
    var allowedServices: HashMap<String, Int>? = null
}
