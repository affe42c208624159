package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * End-of-list row for the second list (lingqian) of HistoryScreen.
 */
internal val LingqianEndItem: @Composable LazyItemScope.() -> Unit = {
    EndOfListBlock()
}
