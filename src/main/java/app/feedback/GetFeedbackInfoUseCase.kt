package app.feedback

/** The feedback details of the user; the track setup takes it and asks nothing of it. */
class GetFeedbackInfoUseCase
