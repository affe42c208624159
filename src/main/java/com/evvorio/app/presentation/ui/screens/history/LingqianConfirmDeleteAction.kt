/*
 * Writes the captured record into the shared confirmation state, replacing any record held there;
 * nothing is removed here.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.LingqianHistoryRecord

/**
 * Marks the record as awaiting delete confirmation.
 */
internal class LingqianConfirmDeleteAction(
    private val item: LingqianHistoryRecord,
    private val confirmDeleteLingqian: MutableState<LingqianHistoryRecord?>
) : () -> Unit {
    override fun invoke() {
        // Setting the same record twice stores an equal value, so observers see no new change.
        confirmDeleteLingqian.value = item
    }
}
