/*
 * A StatelessViewState typed to UnitFilesView, with nothing added.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import pelveto.StatelessViewState

class UnitFilesViewState : StatelessViewState<UnitFilesView>()
