package app.di

/** Offered by ComponentHolder.activityComponentBuilder; nothing builds or reads it. */
interface ActivityComponent {

    interface ActivityComponentBuilder
}
