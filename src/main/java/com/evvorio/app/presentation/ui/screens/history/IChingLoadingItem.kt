package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Loading row for the first list (I-Ching) of HistoryScreen.
 */
internal val IChingLoadingItem: @Composable LazyItemScope.() -> Unit = {
    LoadingBlock()
}
