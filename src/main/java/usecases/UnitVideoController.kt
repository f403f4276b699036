package usecases

/** An injection target of the streaming component (StreamingComponent.inject); nothing reads it. */
class UnitVideoController
