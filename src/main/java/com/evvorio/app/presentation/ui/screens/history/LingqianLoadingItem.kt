package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Loading row for the second list (lingqian) of HistoryScreen; same body as IChingLoadingItem.
 */
internal val LingqianLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock()
}
