/*
 * Publishes a mother bond response by wrapping its data in a new FetchState, which replaces
 * whatever the state held before.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.MotherBondData
import com.evvorio.app.domain.model.MotherBondResponse

internal fun motherBondSucceeded(apiResponse: MotherBondResponse, motherState: MutableState<FetchState<MotherBondData>>) {
    motherState.value = FetchState(data = apiResponse.data)
}
