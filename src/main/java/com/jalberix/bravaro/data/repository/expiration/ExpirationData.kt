package com.jalberix.bravaro.data.repository.expiration

/** The account's expiry as the server gives it: flags, days left and the notice threshold. */
data class ExpirationData(val flag: Int, val daysCurrent: Int, val minDaysCounter: Int)
