/*
 * Acts as a click callback that marks loading, clears the failure flag and bumps a shared counter.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * 重试当前档案加载的点击动作实现。
 */
internal class RetryProfileAction(
    private val isLoading: MutableState<Boolean>,
    private val fetchFailed: MutableState<Boolean>,
    private val retryTick: MutableIntState
) : () -> Unit {

    override fun invoke() {
        isLoading.value = true
        fetchFailed.value = false
        // Incrementing gives each click a new value, even across repeated retries.
        retryTick.value += 1
    }
}
