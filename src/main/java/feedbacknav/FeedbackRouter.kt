package feedbacknav

/** Handed out by the app graph (AppComponent.feedbackRouter); nothing reads it. */
class FeedbackRouter
