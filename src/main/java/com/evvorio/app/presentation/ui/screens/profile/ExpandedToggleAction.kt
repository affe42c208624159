/*
 * Acts as a click callback that flips a shared boolean state each time it runs.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * 切换维度展开状态的点击动作实现。
 */
internal class ExpandedToggleAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        expanded.value = !expanded.value
    }
}
