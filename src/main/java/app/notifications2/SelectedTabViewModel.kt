/*
 * Keeps a selected tab index, starting at zero, in a ViewModel.
 */
package app.notifications2

import androidx.lifecycle.ViewModel

class SelectedTabViewModel: ViewModel() {
    var selectedTab: Int = 0
}
