/*
 * Fetches the karma calendar for the current month and stores it on the view model.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaCalendar
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchCalendar(model: KarmaViewModel) {
    val now = LocalDate.now()
    var cal: KarmaCalendar? = null
    // monthValue is 1-based, so March passes 3.
    KarmaApiService.getCalendar(now.year, now.monthValue) { cal = it }
    withContext(Dispatchers.Main) { model.calendar = cal }
}
