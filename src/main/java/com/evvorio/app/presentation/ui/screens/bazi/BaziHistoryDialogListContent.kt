/*
 * Turns the list held in records into LazyColumn rows, one BaziHistoryRecordItem per record, and
 * sends each row's click or delete request back to the matching callback with that row's record.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.BaziHistoryRecord

internal class BaziHistoryDialogListContent(
    private val records: MutableState<List<BaziHistoryRecord>>,
    private val onRecordClick: (BaziHistoryRecord) -> Unit,
    private val onDeleteRequest: (BaziHistoryRecord) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val list = records.value
        // Lazy list keys must be unique, so recordIdOrZero must give each record its own value;
        // stable keys keep a row's state with its record after deletions.
        lazyColumn.items(items = list, key = { recordIdOrZero(it) }) { record ->
            BaziHistoryRecordItem(
                record = record,
                onClick = { onRecordClick(record) },
                onDeleteRequest = { onDeleteRequest(record) }
            )
        }
    }
}
