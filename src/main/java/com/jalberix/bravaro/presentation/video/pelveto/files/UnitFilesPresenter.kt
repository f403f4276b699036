/*
 * Fetches the server time first, builds the strip of days from it and loads the newest day's
 * recordings. It keeps the last loaded recordings and the tag, so filterByTag narrows them without
 * a reload, and each new day's load applies the current tag. A failure in either load only hides
 * the view's progress.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import app.events.CalendarDate
import app.interactor.GetSession
import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.ServerTime
import models.SingleLoginUiState
import models.withTag
import mvp.ViewActionCallback
import time.ZonedTime
import usecases.LoadVideoFiles
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * The files tab: the last DAYS days up to the server's current one, the unit's recordings of the
 * chosen day (in the server's time zone), filtered by tag, and the preview of one recording.
 */
class UnitFilesPresenter(
    private val loadVideoFiles: LoadVideoFiles,
    private val getServerTime: GetSession,
    private val router: UnitFilesRouter
) : ViewActionCallback<UnitFilesView>(), ViewPortHandler {

    private var serverTime: ServerTime? = null
    private var recordings: List<SingleLoginUiState> = emptyList()
    private var tag: String? = null

    override fun loadFiles(unit: PlaybackUnit) {
        getServerTime.execute { result ->
            result.fold({ withView { it.hideProgress() } }, { time ->
                serverTime = time
                // it runs from 0 down to -29, and each step shifts the server time by whole days
                // of 86400 s. The list is therefore newest first, and first() is the current day.
                val dates = (0 downTo 1 - DAYS).map { CalendarDate(it, ZonedTime(time.time + it * DAY, time.timeZone)) }
                withView { it.showDates(dates) }
                loadFilesForDate(unit, dates.first())
            })
        }
    }

    override fun loadFilesForDate(unit: PlaybackUnit, date: CalendarDate) {
        // Truncates to midnight in the date's own time zone; times are in seconds, hence *1000
        // here and /1000 below.
        val day = Calendar.getInstance(date.time.timeZone).apply {
            timeInMillis = date.time.time * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val from = day.timeInMillis / 1000
        // Adding a calendar day, not 86400 s, keeps the range right across daylight-saving shifts.
        // The end is inclusive, one second before the next midnight.
        day.add(Calendar.DAY_OF_MONTH, 1)
        loadVideoFiles.forRange(unit.id, from, day.timeInMillis / 1000 - 1).execute { result ->
            result.fold({ withView { it.hideProgress() } }, { loaded ->
                recordings = loaded
                withView { it.showFiles(loaded.withTag(tag)) }
            })
        }
    }

    override fun openFile(unit: PlaybackUnit, item: SingleLoginUiState) {
        val format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
        serverTime?.timeZone?.let { format.timeZone = it }
        router.openFiles(unit, format.format(Date(item.startTime * 1000)), item.files)
        withView { it.hideProgress() }
    }

    override fun filterByTag(tag: String) {
        this.tag = tag
        withView { it.showFiles(recordings.withTag(tag)) }
    }

    companion object {
        private const val DAYS = 30
        private const val DAY = 86400L
    }
}
