/*
 * Replaces the SanHeHui state with a new FetchState whose only argument is the error text that
 * ErrorCopy.network builds from the IOException.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.SanHeHuiResult
import java.io.IOException

internal class SanHeHuiNetworkErrorUpdate(private val e: IOException, private val sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>) {
    fun run() {
        sanHeHuiState.value =
            FetchState(
                error = ErrorCopy.network(e),
            )
    }
}
