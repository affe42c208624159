/*
 * Writes the captured record into the shared confirmation state, replacing any record held there;
 * nothing is removed here.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.IChingHistoryRecord

/**
 * Marks the record as awaiting delete confirmation.
 */
internal class IChingConfirmDeleteAction(
    private val item: IChingHistoryRecord,
    private val confirmDeleteIChing: MutableState<IChingHistoryRecord?>
) : () -> Unit {
    override fun invoke() {
        // Setting the same record twice stores an equal value, so observers see no new change.
        confirmDeleteIChing.value = item
    }
}
