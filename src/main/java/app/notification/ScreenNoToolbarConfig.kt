package app.notification

/**
 * The toolbar configuration of a screen that shows no toolbar of its own.
 */
class ScreenNoToolbarConfig
