/*
 * Writes the summary payload into shared state. The loader calls this on the main thread only
 * after checking for code 200 and non-null data.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenCurrentSummary
import com.evvorio.app.domain.model.QimenCurrentSummaryResponse

internal fun storeCurrentSummary(
    resp: QimenCurrentSummaryResponse,
    summaryData: MutableState<QimenCurrentSummary?>,
) {
    summaryData.value = resp.data
}
