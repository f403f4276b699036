package chat

/** An injection target of the app graph (AppComponent.inject); nothing reads it. */
class ChatListener
