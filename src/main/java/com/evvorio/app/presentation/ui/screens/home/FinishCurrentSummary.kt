/*
 * Closes out a current-summary load by updating the shared error and loaded flags.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenCurrentSummary

internal fun finishCurrentSummary(
    ok: Boolean,
    summaryData: MutableState<QimenCurrentSummary?>,
    hasError: MutableState<Boolean>,
    summaryLoaded: MutableState<Boolean>,
) {
    // If the load fails while an earlier summary is still held, that summary stays on screen and
    // no error is flagged.
    if (!ok && summaryData.value == null) hasError.value = true
    summaryLoaded.value = true
}
