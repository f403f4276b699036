/*
 * A user's bound mobile app, which carries only its id.
 */
package com.jalberix.bravaro.data.model.item

data class MobileAppData(val id: Long)
