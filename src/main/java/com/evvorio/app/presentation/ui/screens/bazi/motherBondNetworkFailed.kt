/*
 * Stores a network I/O failure in the mother bond state, with the error text that
 * ErrorCopy.network produces from the IOException.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.MotherBondData

import java.io.IOException

internal fun motherBondNetworkFailed(e: IOException, motherState: MutableState<FetchState<MotherBondData>>) {
    motherState.value = FetchState(error = ErrorCopy.network(e))
}
