/*
 * Returns true only when compact mode is off, the stored value differs from the installed one, the
 * stored value is under the fixed limit and the locale list is non-empty. Each call also saves the
 * installed value through setLastAccountId before the result is computed.
 */
package app.interactor

import app.repository.LocaleRepository
import app.repository.SettingsStore

class WhatNewChecker(private val appSettings: SettingsStore, private val whatNewRepo: LocaleRepository) {

    fun shouldShowWhatNew(): Boolean {
        val isCompactMode = appSettings.isCompactMode()
        val storedVersion = appSettings.getSelectedGroupIdValue()
        // With no installed version, Int.MIN_VALUE stands in, so the inequality below holds.
        val installedVersion = appSettings.getSelectedUnitId() ?: Int.MIN_VALUE.toLong()
        val whatNewList = whatNewRepo.getSupportedLocales()
        // A null from getSelectedGroupIdValue makes this !! throw NullPointerException.
        val isBelowLimit = storedVersion!! < 2767L

        appSettings.setLastAccountId(installedVersion)

        return !isCompactMode && storedVersion != installedVersion && isBelowLimit && !whatNewList.isNullOrEmpty()
    }
}
