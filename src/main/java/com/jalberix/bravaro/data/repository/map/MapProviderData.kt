package com.jalberix.bravaro.data.repository.map

/** A map provider of the account: its key, whether it gives tiles and the mobile apps allowed to use it. */
data class MapProviderData(
    val id: String,
    val provider: String,
    val key: String,
    val isTilesAvailable: Boolean,
    val isMobileActive: Boolean,
    val appIds: List<String>,
    val group: String
)
