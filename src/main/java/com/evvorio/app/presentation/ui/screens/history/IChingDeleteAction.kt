/*
 * Updates two shared states per call: the record list first, then the set of ids pending deletion.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.IChingHistoryRecord

import kotlin.collections.minus

/**
 * Drops the deleted record from the list and clears its pending-delete marker.
 */
internal class IChingDeleteAction(
    private val item: IChingHistoryRecord,
    private val ichingRecords: MutableState<List<IChingHistoryRecord>>,
    private val deletingIChingIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        // Every record carrying item.id is dropped and a new list assigned, so readers see the
        // change: ids [1,2,3] with item.id 2 become [1,3].
        ichingRecords.value = ichingRecords.value.filter { it.id != item.id }
        // Set subtraction ignores an absent id, so repeat calls are harmless.
        deletingIChingIds.value = deletingIChingIds.value - item.id
    }
}
