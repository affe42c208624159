/*
 * Renders one I Ching history card for a lazy list index and wires delete, select and long-press
 * confirm actions to the shared states.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.evvorio.app.data.IChingHistoryRecord

class IChingHistoryItemContent<T>(private val items: List<T>, private val ichingRecords: MutableState<List<IChingHistoryRecord>>, private val deletingIChingIds: MutableState<Set<Int>>, private val selectedIChingRecord: MutableState<IChingHistoryRecord?>, private val confirmDeleteIChing: MutableState<IChingHistoryRecord?>) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Every element of items must be an IChingHistoryRecord, since any other type throws
        // ClassCastException here.
        val record = items[index] as IChingHistoryRecord
        val isDeleting = record.id in deletingIChingIds.value
        // These keys rebuild each action only when its record or state holders change, not on
        // every recomposition.
        val onDelete = remember(ichingRecords, record, deletingIChingIds) { IChingDeleteAction(record, ichingRecords, deletingIChingIds) }
        val onClick = remember(selectedIChingRecord, record) { IChingSelectAction(record, selectedIChingRecord) }
        val onLongClick = remember(confirmDeleteIChing, record) { IChingConfirmDeleteAction(record, confirmDeleteIChing) }
        // The index argument is capped at 6 and then multiplied by 80. For example, index 2 gives
        // 160, and any index of 6 or more gives 480.
        IChingHistoryItemCard(
                record = record,
                index = minOf(index, 6) * 80,
                isDeleting = isDeleting,
                onDelete = onDelete,
                onClick = onClick,
                onLongClick = onLongClick,
                modifier = Modifier.animateItemPlacement()
            )
    }
}
