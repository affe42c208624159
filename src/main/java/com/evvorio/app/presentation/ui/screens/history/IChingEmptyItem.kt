package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Empty-state row for the first list (I-Ching) of HistoryScreen.
 */
internal val IChingEmptyItem: @Composable LazyItemScope.() -> Unit = {
    // Leaves both optional arguments at null; this message differs from the one LingqianEmptyItem
    // shows.
    EmptyBlock("暂无易断记录", "抽签结果页点击「保存」后，记录将在此显示")
}
