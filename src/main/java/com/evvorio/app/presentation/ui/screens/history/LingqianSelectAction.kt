/*
 * Writes the captured record into the shared selection state, replacing any earlier one; it never
 * sets null.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.LingqianHistoryRecord

internal class LingqianSelectAction(
    private val item: LingqianHistoryRecord,
    private val selectedLingqianRecord: MutableState<LingqianHistoryRecord?>
) : () -> Unit {
    override fun invoke() {
        selectedLingqianRecord.value = item
    }
}
