/*
 * When called, writes its fixed code into the shared selected-intent state, replacing any earlier
 * selection.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState

internal class QimenIntentSelection(
    private val code: String,
    private val selectedIntent: MutableState<String>
) : Function0<Unit> {
    override fun invoke() {
        selectedIntent.value = code
    }
}
