/*
 * Fetches one lingqian history page of fifty items, returning the API's Result unchanged.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.LingqianHistoryPage

internal suspend fun fetchLingqianHistoryPage(targetPage: Int): Result<LingqianHistoryPage> {
    return IChingApi.getLingqianHistory(page = targetPage, size = 50)
}
