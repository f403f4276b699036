package com.jalberix.bravaro.domain.entities

import milaria.MilaRiaEntry

/**
 * A sensor chart: its points and the sensor's value count.
 */
typealias MilaRia = Pair<List<MilaRiaEntry>, Int>
