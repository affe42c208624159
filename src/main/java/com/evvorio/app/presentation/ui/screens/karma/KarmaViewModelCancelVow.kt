/*
 * Cancels a vow on the IO dispatcher, passes the outcome to onResult, then calls load(true) only
 * when the cancel succeeded.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 取消誓言：调用 API，成功后重新加载 */
internal suspend fun com.evvorio.app.presentation.ui.screens.karma.KarmaViewModel.cancelVow(vowId: Long, onResult: (Boolean) -> Unit) {
    val ok = withContext(Dispatchers.IO) {
        // Stays false unless the API callback reports success before this block returns.
        var result = false
        KarmaApiService.cancelVow(vowId) { success -> result = success }
        result
    }
    // onResult runs before the reload starts.
    onResult(ok)
    if (ok) load(true)
}
