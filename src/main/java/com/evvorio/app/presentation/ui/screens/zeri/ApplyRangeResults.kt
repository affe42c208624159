/*
 * Stores a range query's items, turning a null response into an empty list, and clears the range
 * loading flag.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.PersonalDateRangeItem

internal fun applyRangeResults(
    res: List<PersonalDateRangeItem>?,
    rangeResults: MutableState<List<PersonalDateRangeItem>>,
    isFetchingRange: MutableState<Boolean>
) {
    rangeResults.value = res ?: emptyList()
    isFetchingRange.value = false
}
