/*
 * Puts the response's data into the SanHeHui state as a new FetchState built with only data,
 * replacing the previous state object entirely.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.SanHeHuiResponse
import com.evvorio.app.domain.model.SanHeHuiResult

internal class SanHeHuiSuccessUpdate(private val apiResponse: SanHeHuiResponse, private val sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>) {
    fun run() {
        sanHeHuiState.value = FetchState(data = apiResponse.data)
    }
}
