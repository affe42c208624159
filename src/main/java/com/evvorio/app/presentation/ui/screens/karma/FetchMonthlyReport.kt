/*
 * Returns the history page the callback delivered for arguments 0 and 20, or null.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaMonthlyReport

/**
 * Returns the report the callback delivered for month, or null if the callback assigned none.
 */
suspend fun fetchMonthlyReport(month: String): KarmaMonthlyReport? {
    var report: KarmaMonthlyReport? = null
    KarmaApiService.getMonthlyReport(month) { report = it }
    return report
}
