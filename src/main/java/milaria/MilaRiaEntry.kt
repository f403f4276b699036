package milaria

/**
 * One point of a sensor chart: time (s) and value.
 */
data class MilaRiaEntry(val time: Long, val value: Double)
