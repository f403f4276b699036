/*
 * Names four menu sections as a closed set of constants.
 */
package app.main

enum class MenuSection {
    EXPIRATION,
    CMS_MESSAGES,
    NOTIFICATIONS,
    REPORTS
}
