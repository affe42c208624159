/*
 * Toggles the HARM group in the shared expanded-group state. It collapses to null when HARM is
 * already open; otherwise HARM replaces whichever group was open.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ToggleHarmGroupAction(
    private val expandedGroup: MutableState<ClashGroup?>,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        val state = expandedGroup
        state.value = if (state.value == ClashGroup.HARM) null else ClashGroup.HARM
    }
}
