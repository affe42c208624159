/*
 * Handles a picked suggestion by clearing the input field, then passing the prompt to the view
 * model.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.runtime.MutableState

internal class PickSuggestionAction(
    private val vm: DivinationChatViewModel,
    private val input: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(prompt: String) {
        // Clearing comes first, so any typed draft is discarded before the suggestion is sent.
        input.value = ""
        vm.pickSuggestion(prompt)
    }
}
