/*
 * Saves the weekly reflection text through the API service and returns the weekly review its
 * callback stored, or null if nothing was stored before saveReflection returned.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaReflectionRequest
import com.evvorio.app.data.KarmaWeeklyReview

// ══════════════════════════════════════════════════════════════
// 儲存週省思 — 回呼交回的週回顧即為回傳值
// ══════════════════════════════════════════════════════════════
internal suspend fun saveKarmaReflection(text: String): KarmaWeeklyReview? {
    var result: KarmaWeeklyReview? = null
    KarmaApiService.saveReflection(KarmaReflectionRequest(text)) { result = it }
    return result
}
