package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Loading row for the second list (lingqian) of HistoryScreen; same body as HistoryLoadingItem1.
 */
internal val HistoryLoadingItem2: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock()
}
