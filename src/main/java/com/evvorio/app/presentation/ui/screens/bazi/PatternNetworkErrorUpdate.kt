/*
 * Replaces the pattern state with a new FetchState whose only argument is the error text that
 * ErrorCopy.network builds from the IOException.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.BaziPatternResult
import java.io.IOException

internal class PatternNetworkErrorUpdate(private val e: IOException, private val patternState: MutableState<FetchState<BaziPatternResult>>) {
    fun run() {
        // Assigning a new object to value, rather than changing the old one, is what lets Compose
        // readers of this state see the update.
        patternState.value =
            FetchState(
                error = ErrorCopy.network(e),
            )
    }
}
