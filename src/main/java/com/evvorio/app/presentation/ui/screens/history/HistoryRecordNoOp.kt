package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.HistoryRecord

/**
 * Default history-record callback that ignores the record.
 */
internal object HistoryRecordNoOp : (HistoryRecord) -> Unit {
    /**
     * Body stays empty so it can be passed wherever no reaction to a record is wanted.
     */
    override fun invoke(record: HistoryRecord) {}
}
