/*
 * Describes one reverse lookup match as optional strings: date, start and end times, period and
 * note.
 */
package com.evvorio.app.domain.model

data class BaziReverseLookupMatch(
    val date: String? = null,
    val startDateTime: String? = null,
    val endDateTime: String? = null,
    val timePeriod: String? = null,
    val note: String? = null
)
