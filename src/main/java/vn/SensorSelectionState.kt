package vn

/**
 * The state of the sensor selection screen.
 */
class SensorSelectionState
