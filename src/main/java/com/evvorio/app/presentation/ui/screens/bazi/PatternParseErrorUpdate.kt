/*
 * Replaces the pattern state with a new FetchState whose only argument is the error text that
 * ErrorCopy.parse builds from the exception.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.BaziPatternResult

internal class PatternParseErrorUpdate(private val e: Exception, private val patternState: MutableState<FetchState<BaziPatternResult>>) {
    fun run() {
        patternState.value =
            FetchState(
                error = ErrorCopy.parse(e),
            )
    }
}
