/*
 * Replaces the SanHeHui state with a new FetchState whose only argument is the error text that
 * ErrorCopy.parse builds from the exception.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.SanHeHuiResult

internal class SanHeHuiParseErrorUpdate(private val e: Exception, private val sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>) {
    fun run() {
        sanHeHuiState.value =
            FetchState(
                error = ErrorCopy.parse(e),
            )
    }
}
