/*
 * Holds one navigation menu entry, where only position and isAvailable can change after
 * construction.
 */
package com.jalberix.bravaro.domain.entities.menu

data class NavigationMenuItem(val id: Int, var position: Int, val isVisible: Boolean, var isAvailable: Boolean, val isFavorite: Boolean = false)
