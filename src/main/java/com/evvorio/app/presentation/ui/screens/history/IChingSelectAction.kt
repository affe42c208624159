/*
 * Writes the captured record into the shared selection state, replacing any earlier one; it never
 * sets null.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.IChingHistoryRecord

internal class IChingSelectAction(
    private val item: IChingHistoryRecord,
    private val selectedIChingRecord: MutableState<IChingHistoryRecord?>
) : () -> Unit {
    override fun invoke() {
        selectedIChingRecord.value = item
    }
}
