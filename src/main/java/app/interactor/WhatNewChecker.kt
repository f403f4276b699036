package app.interactor

import app.repository.LocaleRepository
import app.repository.SettingsStore

class WhatNewChecker(private val appSettings: SettingsStore, private val whatNewRepo: LocaleRepository) {

    fun shouldShowWhatNew(): Boolean {
        val isCompactMode = appSettings.isCompactMode()
        val currentAccountId = appSettings.getSelectedGroupIdValue()
        // With no saved id, Int.MIN_VALUE stands in, so the inequality below holds.
        val savedAccountId = appSettings.getSelectedUnitId() ?: Int.MIN_VALUE.toLong()
        val whatNewList = whatNewRepo.getSupportedLocales()
        val isBelowLimit = currentAccountId!! < 2767L

        // Written on every call, whatever the returned result.
        appSettings.setLastAccountId(savedAccountId)

        return !isCompactMode && currentAccountId != savedAccountId && isBelowLimit && !whatNewList.isNullOrEmpty()
    }
}
