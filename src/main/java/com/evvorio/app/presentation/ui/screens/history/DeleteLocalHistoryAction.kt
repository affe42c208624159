/*
 * Callback that drops one record's id from the set of ids being deleted, then calls
 * loadLocalHistory with the current tabs, selected tab and list state to reload local history.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.HistoryRecord

internal class DeleteLocalHistoryAction(
    private val item: HistoryRecord,
    private val deletingLocalIds: MutableState<Set<Long>>,
    private val tabs: List<HistTab>,
    private val context: Context,
    private val selectedTab: MutableIntState,
    private val historyItems: MutableState<List<HistoryRecord>>
) : () -> Unit {
    /**
     * Removing an id that is not in the set leaves the set unchanged.
     */
    override fun invoke() {
        // 从删除队列中移除
        deletingLocalIds.value = deletingLocalIds.value - item.id
        // 重新加载本地数据
        loadLocalHistory(tabs, context, selectedTab, historyItems)
    }
}
