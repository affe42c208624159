package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableIntState

/**
 * Tab callback that sets the shared selected-tab state to index 1.
 */
private class SelectSecondTab(private val selectedTab: MutableIntState): () -> Unit {
    override fun invoke() {
        selectedTab.intValue = 1
    }
}
