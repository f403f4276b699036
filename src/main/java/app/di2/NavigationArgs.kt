/*
 * Groups an AppNavigator and a ShareHelper so they travel together as one argument.
 */
package app.di2

import app.ui.AppNavigator
import app.ui.ShareHelper

class NavigationArgs(
        val navigator: AppNavigator,
        val intent: ShareHelper)
