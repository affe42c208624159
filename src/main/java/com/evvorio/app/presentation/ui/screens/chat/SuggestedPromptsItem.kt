/*
 * Shows the suggested prompts as a list item, sending a picked prompt to PickSuggestionAction.
 */
package com.evvorio.app.presentation.ui.screens.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

private class SuggestedPromptsItem(
    private val suggestions: State<List<String>>,
    private val vm: DivinationChatViewModel,
    private val input: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SuggestedPrompts(
            prompts = suggestions.value,
            onPick = PickSuggestionAction(vm, input),
        )
    }
}
