package login.singlelogin

/** An injection target of the app graph (AppComponent.inject); nothing reads it. */
class SingleLoginController
