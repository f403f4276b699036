package widget

/** Handed out by the app graph (AppComponent.widgetStore); nothing reads it. */
class WidgetStore
