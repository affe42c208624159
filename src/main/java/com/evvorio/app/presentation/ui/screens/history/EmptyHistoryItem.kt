/*
 * Renders the empty-history placeholder inside a lazy list item, with its action button calling
 * the supplied back navigation.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class EmptyHistoryItem(private val onNavigateBack: () -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyBlock("暂无记录", "开始计算以创建历史记录", "去排盘", onNavigateBack)
    }
}
