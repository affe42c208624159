/*
 * Sets the tab state to a fixed index when invoked.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableIntState

internal class TabSelectAction(
    private val index: Int,
    private val selectedBaziTabState: MutableIntState
) : () -> Unit {

    override fun invoke() {
        // Skips the write when this tab is already selected.
        if (index != getSelectedBaziTab(selectedBaziTabState)) {
            setSelectedBaziTab(selectedBaziTabState, index)
        }
    }
}
