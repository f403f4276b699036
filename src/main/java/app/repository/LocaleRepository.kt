/*
 * Declares a single read returning the supported locales as a String array.
 */
package app.repository

interface LocaleRepository {
    fun getSupportedLocales(): Array<String>
}
