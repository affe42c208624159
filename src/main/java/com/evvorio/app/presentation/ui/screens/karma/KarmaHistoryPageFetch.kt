/*
 * Fetches one page of twenty karma history entries for next, passing the API service a callback
 * that stores the page.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaHistoryPage

// ══════════════════════════════════════════════════════════════
// 史錄分頁載入 — 每頁 20 筆，回呼交回的結果即為回傳值
// ══════════════════════════════════════════════════════════════
internal suspend fun fetchKarmaHistoryPage(next: Int): KarmaHistoryPage? {
    var result: KarmaHistoryPage? = null
    KarmaApiService.getHistory(next, 20) { result = it }
    // Still null if the callback has not run by the time getHistory returns.
    return result
}
