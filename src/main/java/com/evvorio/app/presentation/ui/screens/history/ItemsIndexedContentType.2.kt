package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.HistoryRecord

/**
 * Reading items[index] still throws for an index outside the list.
 */
private class ItemsIndexedContentType(
    private val items: List<HistoryRecord>
) {
    // All items share the same (null) content type.
    operator fun invoke(index: Int): Any? = items[index].let { null }
}
