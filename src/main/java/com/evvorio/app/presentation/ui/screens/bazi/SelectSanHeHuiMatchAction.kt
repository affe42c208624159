/*
 * A reusable no-argument callback that, when invoked, stores one fixed match into shared Compose
 * state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.SanHeHuiMatch

internal class SelectSanHeHuiMatchAction(
    private val match: SanHeHuiMatch,
    private val selectedMatch: MutableState<SanHeHuiMatch?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the state lets Compose recompose readers of selectedMatch.
        selectedMatch.value = match
    }
}
