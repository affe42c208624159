/*
 * Turns an (index, item) key function into an index-only one by reading items[index] and passing
 * both to key.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.HistoryRecord

private class ItemsIndexedKeyFunction(
    private val key: (index: Int, item: HistoryRecord) -> Any,
    private val items: List<HistoryRecord>
) {
    operator fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
