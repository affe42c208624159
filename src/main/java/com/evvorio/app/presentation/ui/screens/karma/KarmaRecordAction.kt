/*
 * Records a karma action through the API service, then passes the record to onResult. It reloads
 * the view model only when a record came back, and then clears actionInProgress.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaRecord
import com.evvorio.app.data.KarmaRecordRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ══════════════════════════════════════════════════════════════
// KarmaRecordAction — 記一筆行功，回呼交回的紀錄即為回傳值
// ══════════════════════════════════════════════════════════════
internal suspend fun recordKarmaAction(actionType: String): KarmaRecord? {
    var result: KarmaRecord? = null
    KarmaApiService.recordAction(KarmaRecordRequest(actionType)) { result = it }
    return result
}

/**
 * 記一筆行功、成功時就地重載、解除鎖定。
 */
internal suspend fun KarmaViewModel.recordAction(actionType: String, onResult: (KarmaRecord?) -> Unit) {
    // Only the request runs on the IO dispatcher; onResult, the reload and the flag update run
    // back in the caller's context.
    val record = withContext(Dispatchers.IO) { recordKarmaAction(actionType) }
    onResult(record)
    if (record != null) load(true)   // 就地重載
    // Cleared whether or not a record came back.
    actionInProgress = false
}
