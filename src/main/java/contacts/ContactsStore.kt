package contacts

/** Handed out by the app graph (AppComponent.contactsStore); nothing reads it. */
class ContactsStore
