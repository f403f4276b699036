package chat

/** Handed out by the app graph (AppComponent.chatStore); nothing reads it. */
class ChatStore
