package navigation

import app.main.MainView
import com.bluelinelabs.conductor.Controller

/**
 * Hides the main shell's bottom menu, or brings it back whole, as the shell shows it at start; the
 * shell is the nearest parent screen that is a MainView.
 */
fun Controller.setBottomNavigationVisible(visible: Boolean) {
    val shell = generateSequence(parentController) { it.parentController }.filterIsInstance<MainView>().firstOrNull()
    if (visible) shell?.restorePanel() else shell?.setPanelHidden()
}
