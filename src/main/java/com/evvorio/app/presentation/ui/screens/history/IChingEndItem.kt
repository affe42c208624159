package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * End-of-list row for the first list (I-Ching) of HistoryScreen.
 */
internal val IChingEndItem: @Composable LazyItemScope.() -> Unit = {
    EndOfListBlock()
}
