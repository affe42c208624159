/*
 * Renders one history row in a lazy list. It reads the record at index from items, works out a
 * capped entrance delay, and checks whether the record's id is in deletingLocalIds. It passes
 * these to HistoryItemCard together with action objects that hold the caller's mutable state
 * holders. Reading deletingLocalIds.value during composition means that a change to that set
 * recomposes the rows that read it.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.evvorio.app.data.HistoryRecord

internal class HistoryItemContent(
    private val items: List<HistoryRecord>,
    private val confirmDeleteItem: MutableState<HistoryRecord?>,
    private val onRecordClick: (HistoryRecord) -> Unit,
    private val deletingLocalIds: MutableState<Set<Long>>,
    private val tabs: List<HistTab>,
    private val context: Context,
    private val selectedTab: MutableIntState,
    private val historyItems: MutableState<List<HistoryRecord>>
) {
    @Composable
    @OptIn(ExperimentalFoundationApi::class)
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val record = items[index]
        // Staggers the entrance by 80 ms per position, capped at index 6: index 0 gets 0, index 3
        // gets 240, and any index from 6 on gets 480.
        val delayMs = minOf(index, 6) * 80
        val isDeletingItem = record.id in deletingLocalIds.value
        HistoryItemCard(
            record = record,
            delayMs = delayMs,
            isDeleting = isDeletingItem,
            onDeleteRequest = DeleteLocalHistoryAction(
                item = record,
                deletingLocalIds = deletingLocalIds,
                tabs = tabs,
                context = context,
                selectedTab = selectedTab,
                historyItems = historyItems
            ),
            onConfirmDelete = remember(confirmDeleteItem, record) {
                // This is keyed on the state holder and the record, so the same instance is reused
                // across recompositions until one of them changes; the delete request action above
                // is built anew on every composition.
                ConfirmDeleteAction(record, confirmDeleteItem)
            },
            onClick = remember(onRecordClick, record) {
                RecordClickAction(onRecordClick, record)
            },
            modifier = with(lazyItemScope) {
                // animateItemPlacement is an extension on LazyItemScope, so it has to be called
                // inside that scope, and it only animates items that the list gives keys.
                Modifier.animateItemPlacement()
            }
        )
    }
}
