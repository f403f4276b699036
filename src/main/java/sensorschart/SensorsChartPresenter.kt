package sensorschart

/** Handed out by the app graph (AppComponent.sensorsChartPresenter); nothing reads it. */
class SensorsChartPresenter
