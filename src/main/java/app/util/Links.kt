package app.util

import ui.AppIdentity

/** The app's page in the store. */
fun getLink(): String = "https://play.google.com/store/apps/details?id=${AppIdentity.appName}"
