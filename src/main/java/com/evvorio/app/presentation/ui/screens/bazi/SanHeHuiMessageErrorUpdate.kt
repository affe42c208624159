/*
 * Replaces the SanHeHui state with a FetchState whose only argument is an error taken from the
 * server's own message text.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.SanHeHuiResponse
import com.evvorio.app.domain.model.SanHeHuiResult

internal class SanHeHuiMessageErrorUpdate(private val apiResponse: SanHeHuiResponse?, private val sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>) {
    fun run() {
        sanHeHuiState.value =
            FetchState(
                error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试",
            )
    }
}
