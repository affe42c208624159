package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Empty-state row for the second list (lingqian) of HistoryScreen.
 */
internal val LingqianEmptyItem: @Composable LazyItemScope.() -> Unit = {
    // This message names 「保存此签」, unlike the first list's 「保存」 prompt; optional arguments stay
    // null.
    EmptyBlock("暂无灵签记录", "抽签结果页点击「保存此签」后，记录将在此显示")
}
