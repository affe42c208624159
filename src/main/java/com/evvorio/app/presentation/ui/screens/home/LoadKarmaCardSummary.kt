/*
 * Returns the summary delivered to getSummary's callback, or null if that callback has not yet
 * run.
 */
package com.evvorio.app.presentation.ui.screens.home

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaSummary

suspend fun loadKarmaCardSummary(): KarmaSummary? {
    var out: KarmaSummary? = null
    KarmaApiService.getSummary { s -> out = s }
    return out
}
