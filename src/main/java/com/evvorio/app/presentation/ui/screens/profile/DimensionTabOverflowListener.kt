/*
 * Acts as a text layout callback that copies whether the laid-out text visually overflowed into
 * shared state.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

/**
 * 在未展开时记录维度面板文本溢出状态的布局回调实现。
 */
internal class DimensionTabOverflowListener(
    private val expanded: MutableState<Boolean>,
    private val overflowed: MutableState<Boolean>
) : (TextLayoutResult) -> Unit {

    override fun invoke(result: TextLayoutResult) {
        // Skipped while expanded, so the overflow flag keeps the result from the collapsed layout.
        if (!expanded.value) {
            overflowed.value = result.hasVisualOverflow
        }
    }
}
