package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * End-of-list row for the second list (lingqian) of HistoryScreen.
 */
internal val HistoryEndItem2: @Composable LazyItemScope.() -> Unit = {
    EndOfListBlock()
}
