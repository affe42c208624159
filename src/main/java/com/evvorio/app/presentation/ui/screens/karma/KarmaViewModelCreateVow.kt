/*
 * Creates a vow from the request on the IO dispatcher, hands the created vow or null to onResult,
 * and calls load(true) only when a vow came back.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaVow
import com.evvorio.app.data.KarmaVowRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 设定誓言：调用 API，成功后重新加载 */
internal suspend fun com.evvorio.app.presentation.ui.screens.karma.KarmaViewModel.createVow(request: KarmaVowRequest, onResult: (KarmaVow?) -> Unit) {
    val vow = withContext(Dispatchers.IO) {
        // Stays null unless the API callback delivers a vow before this block returns.
        var result: KarmaVow? = null
        KarmaApiService.createVow(request) { v -> result = v }
        result
    }
    onResult(vow)
    // A null vow means no reload.
    if (vow != null) load(true)
}
