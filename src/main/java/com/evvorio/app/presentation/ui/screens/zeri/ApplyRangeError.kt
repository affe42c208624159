/*
 * Puts a user-facing network error message into the range error state and ends range loading.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy

internal fun applyRangeError(
    e: Exception,
    rangeError: MutableState<String>,
    isFetchingRange: MutableState<Boolean>
) {
    rangeError.value = ErrorCopy.network(e)
    isFetchingRange.value = false
}
