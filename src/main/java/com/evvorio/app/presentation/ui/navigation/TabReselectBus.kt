package com.evvorio.app.presentation.ui.navigation

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 底部 Tab 重复点击信号总线:发出被再次点击的 Tab 下标。
 *
 * 用 SharedFlow 而非 StateFlow:同一 Tab 连续发出相同下标时每次都会送达。
 */
object TabReselectBus {
    private val _events = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val events: SharedFlow<Int> = _events
    fun emit(index: Int) {
        // This never suspends. With its one buffer slot full, further reselects are dropped.
        _events.tryEmit(index)
    }
}
