/*
 * A StatelessViewState typed to VideoFilesScreen, with nothing added.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import pelveto.StatelessViewState

class VideoFilesViewState : StatelessViewState<VideoFilesScreen>()
