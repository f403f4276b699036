/*
 * Declares MapOptions, an empty class with no members or state.
 */
package app.map

class MapOptions
