package mvp

/**
 * Marker for the view side of a screen: what a presenter is attached to.
 */
interface BaseView
