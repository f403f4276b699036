/*
 * Declares MapOverlay, an empty class with no members or state.
 */
package app.map

class MapOverlay
