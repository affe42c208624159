/*
 * Renders one Lingqian history row in a lazy list. It reads the record at index, computes a capped
 * entrance delay, and checks whether the record's id is in deletingLingqianIds. It hands these to
 * LingqianHistoryItemCard along with three remembered action objects, which receive the caller's
 * mutable state holders rather than their current values.
 */
package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.evvorio.app.data.LingqianHistoryRecord

internal class LingqianItemContent(
    private val items: List<LingqianHistoryRecord>,
    private val lingqianRecords: MutableState<List<LingqianHistoryRecord>>,
    private val deletingLingqianIds: MutableState<Set<Int>>,
    private val selectedLingqianRecord: MutableState<LingqianHistoryRecord?>,
    private val confirmDeleteLingqian: MutableState<LingqianHistoryRecord?>
) {
    @Composable
    @OptIn(ExperimentalFoundationApi::class)
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val record = items[index]
        // This uses the same stagger as the general history rows: 80 ms per index up to index 6,
        // so index 2 waits 160 ms and any index from 6 on waits 480 ms.
        val delayMs = minOf(index, 6) * 80
        val isDeletingItem = record.id in deletingLingqianIds.value
        LingqianHistoryItemCard(
            record = record,
            delayMs = delayMs,
            isDeleting = isDeletingItem,
            onToggleDelete = remember(lingqianRecords, record, deletingLingqianIds) {
                // This is keyed on both state holders and the record, so a new action is built
                // only when one of those objects is replaced, not when the values they hold
                // change.
                LingqianDeleteAction(record, lingqianRecords, deletingLingqianIds)
            },
            onSelect = remember(selectedLingqianRecord, record) {
                LingqianSelectAction(record, selectedLingqianRecord)
            },
            onConfirmDelete = remember(confirmDeleteLingqian, record) {
                LingqianConfirmDeleteAction(record, confirmDeleteLingqian)
            },
            modifier = with(lazyItemScope) {
                Modifier.animateItemPlacement()
            }
        )
    }
}
