/*
 * Deletes a lingqian record on the IO dispatcher, marks its id on success, and toasts the error on
 * failure.
 */
package com.evvorio.app.presentation.ui.screens.history

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.LingqianHistoryRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteLingqianRecord(record: LingqianHistoryRecord, deletingIds: MutableState<Set<Int>>, context: Context) {
    val result = withContext(Dispatchers.IO) { deleteLingqianRecordResult(record) }
    if (result.isSuccess) {
        // Adding to a set, so a repeated id leaves it unchanged.
        deletingIds.value = deletingIds.value + record.id
    }
    result.exceptionOrNull()?.let {
        // Falls back to fixed text when the exception has no message.
        Toast.makeText(context, it.message ?: "数据暂时读不出来，请稍后重试", Toast.LENGTH_SHORT).show()
    }
}
