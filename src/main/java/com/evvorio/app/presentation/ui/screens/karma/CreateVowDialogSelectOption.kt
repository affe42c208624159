/*
 * Applies a chosen vow type to the shared dialog state: it resets the target text to that type's
 * default, so any typed target is lost.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaActionItem

internal class CreateVowDialogSelectOption(
    private val option: VowTypeOption,
    private val selectedType: MutableState<VowTypeOption>,
    private val targetValue: MutableState<String>,
    private val selectedActionType: MutableState<KarmaActionItem?>
) : () -> Unit {
    override fun invoke() {
        selectedType.value = option
        targetValue.value = option.defaultTarget.toString()
        // A previously chosen action is kept only for specific_action.
        if (option.type != "specific_action") selectedActionType.value = null
    }
}
