package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaHistoryPage

suspend fun fetchHistoryPage(): KarmaHistoryPage? {
    var page: KarmaHistoryPage? = null
    KarmaApiService.getHistory(0, 20) { page = it }
    // Null if the callback has not fired before getHistory returns.
    return page
}
