package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableIntState

/**
 * Tab callback that sets the shared selected-tab state to index 0.
 */
private class SelectFirstTab(private val selectedTab: MutableIntState): () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 0
    }
}
