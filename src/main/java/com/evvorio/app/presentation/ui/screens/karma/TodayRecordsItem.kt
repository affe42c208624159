/*
 * Shows today's records in a card; a delete request only stores the chosen record in the shared
 * confirm state and does not delete anything itself.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evvorio.app.data.KarmaRecord

/** 今日记录 item */
@Composable
internal fun LazyItemScope.TodayRecordsItem(
    todayRecords: List<KarmaRecord>,
    showDeleteRecordConfirm: MutableState<KarmaRecord?>
) {
    // 删除回调按状态对象缓存，避免每次重组重新创建
    val onDeleteRequest: (KarmaRecord) -> Unit = remember(showDeleteRecordConfirm) {
        { record -> showDeleteRecordConfirm.value = record }
    }
    TodayRecordsCard(todayRecords, onDeleteRequest)
}
