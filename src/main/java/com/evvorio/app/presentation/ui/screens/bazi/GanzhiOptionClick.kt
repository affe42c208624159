/*
 * Click handler that reports its option index through onSelect before writing false into the
 * shared expanded state.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

internal class GanzhiOptionClick(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
    private val expandedDelegate: MutableState<Boolean>,
) : () -> Unit {
        override fun invoke() {
            onSelect(index)
            // Close the dropdown after a selection
            expandedDelegate.value = false
        }
    }
