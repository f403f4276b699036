/*
 * Presenter contract for closing the screen and showing a time range.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import mvp.Presenter

interface UnitFilesNavigator : Presenter<UnitFilesListener> {
    fun close()
    fun showTimeRange(time: Long)
}
