package com.evvorio.app.domain.model

/**
 * Calendar view data containing a list of calendar entries.
 */
data class CalendarViewData(
    val year: Int?,
    val month: Int?,
    val entries: List<CalendarEntry>?
)
