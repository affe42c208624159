/*
 * Binds one history record to a click handler, so invoking this reports that record.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.HistoryRecord

internal class RecordClickAction(private val onRecordClick: (HistoryRecord) -> Unit, private val item: HistoryRecord) : () -> Unit {
    override fun invoke() {
        onRecordClick(item)
    }
}
