/*
 * Marks a history record as awaiting delete confirmation by storing it in the shared confirmation
 * state when invoked.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.HistoryRecord

internal class ConfirmDeleteAction(private val item: HistoryRecord, private val confirmDeleteItem: MutableState<HistoryRecord?>) : () -> Unit {
    override fun invoke() {
        confirmDeleteItem.value = item
    }
}
