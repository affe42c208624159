/*
 * Callable that sets the shared level-explanation flag to true; it never clears the flag.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

/** 展示等级说明对话框 */
internal class ShowLevelExplanationAction(
    private val showLevelExplanation: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showLevelExplanation.value = true
    }
}
