package feedback

/** Handed out by the app graph (AppComponent.feedbackStore); nothing reads it. */
class FeedbackStore
