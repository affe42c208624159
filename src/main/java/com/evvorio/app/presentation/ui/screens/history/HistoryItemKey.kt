/*
 * Lazy list key that identifies each history record by its id, ignoring its position.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.HistoryRecord

internal object HistoryItemKey : (Int, HistoryRecord) -> Any {
    override fun invoke(index: Int, item: HistoryRecord): Any = item.id
}
