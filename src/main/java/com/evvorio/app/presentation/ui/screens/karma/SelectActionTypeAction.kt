/*
 * Click callback that writes the given action item into the shared selected-type state, replacing
 * any earlier choice.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaActionItem

internal class SelectActionTypeAction(
    private val selectedActionType: MutableState<KarmaActionItem?>,
    private val action: KarmaActionItem,
) : () -> Unit {
    override fun invoke() {
        selectedActionType.value = action
    }
}
