/*
 * Each call creates a new state holder, so callers must remember it to survive recomposition.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * 展开状态的初始值：默认收起。
 */
internal object ExpandedStateInit : () -> MutableState<Boolean> {

    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
