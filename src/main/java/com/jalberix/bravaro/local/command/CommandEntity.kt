package com.jalberix.bravaro.local.command

/** A command a unit accepts (commands table). */
data class CommandEntity(
    val unitId: Long,
    val name: String,
    val type: String?,
    val link: String?,
    val param: String?,
    val accessLevel: Long?
)
