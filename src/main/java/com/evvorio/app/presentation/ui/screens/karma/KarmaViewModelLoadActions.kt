/*
 * Fetches the action list and stores it in actionList, writing that field on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaActionListResponse
import com.evvorio.app.data.KarmaApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 获取行为列表，并在主线程更新 */
internal suspend fun com.evvorio.app.presentation.ui.screens.karma.KarmaViewModel.loadActions() {
    var actions: KarmaActionListResponse? = null
    // Runs in the caller's context, not on IO; actions stays null unless the callback sets it.
    KarmaApiService.getActions { actions = it }
    // A null result still overwrites actionList.
    withContext(Dispatchers.Main) {
        actionList = actions
    }
}
