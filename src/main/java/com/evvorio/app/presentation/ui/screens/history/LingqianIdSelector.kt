/*
 * Uses each Lingqian record's id as its key, ignoring its list index.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.LingqianHistoryRecord

internal object LingqianIdSelector : (Int, LingqianHistoryRecord) -> Any {
    override fun invoke(index: Int, item: LingqianHistoryRecord) = item.id
}
