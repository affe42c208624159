/*
 * Callable that flips the history expanded flag and, only when the flag becomes expanded, asks the
 * view model to load history.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

/** 切换历史展开状态 */
internal class ToggleHistoryAction(
    private val viewModel: KarmaViewModel,
    private val historyExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        historyExpanded.value = !historyExpanded.value
        if (historyExpanded.value) {
            viewModel.loadHistory()
        }
    }
}
