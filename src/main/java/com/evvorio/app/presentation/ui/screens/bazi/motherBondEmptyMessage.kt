/*
 * Puts an error into the mother bond state, using the response's message, or a fixed fallback text
 * when the response or its message is null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.MotherBondData
import com.evvorio.app.domain.model.MotherBondResponse

internal fun motherBondEmptyMessage(apiResponse: MotherBondResponse?, motherState: MutableState<FetchState<MotherBondData>>) {
    motherState.value = FetchState(error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试")
}
