/*
 * Updates two shared states per call: the Lingqian record list first, then the set of ids pending
 * deletion.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.LingqianHistoryRecord

import kotlin.collections.minus

/**
 * Drops the deleted record from the list and clears its pending-delete marker.
 */
internal class LingqianDeleteAction(
    private val item: LingqianHistoryRecord,
    private val lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    private val deletingLingqianIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Every record carrying item.id is dropped and a new list assigned, so readers see the
        // change: ids [4,7,9] with item.id 7 become [4,9].
        lingqianRecords.value = lingqianRecords.value.filter { it.id != item.id }
        // Set subtraction ignores an absent id, so repeat calls are harmless.
        deletingLingqianIds.value = deletingLingqianIds.value - item.id
    }
}
