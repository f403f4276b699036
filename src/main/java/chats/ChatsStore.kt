package chats

/** Handed out by the app graph (AppComponent.chatsStore); nothing reads it. */
class ChatsStore
