package com.evvorio.app.domain.model

/**
 * Response wrapper carrying calendar view data.
 */
data class CalendarViewResponse(
    val code: Int,
    val message: String?,
    val data: CalendarViewData?
)
