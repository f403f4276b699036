package account

/** Handed out by the app graph (AppComponent.accountStore); nothing reads it. */
class AccountStore
