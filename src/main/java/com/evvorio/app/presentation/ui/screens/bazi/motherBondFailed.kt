/*
 * Replaces the mother bond state with an error FetchState whose text comes from ErrorCopy.parse
 * applied to the caught exception.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.ErrorCopy
import com.evvorio.app.domain.model.MotherBondData

internal fun motherBondFailed(e: Exception, motherState: MutableState<FetchState<MotherBondData>>) {
    motherState.value = FetchState(error = ErrorCopy.parse(e))
}
