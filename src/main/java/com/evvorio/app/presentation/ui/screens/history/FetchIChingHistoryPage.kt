/*
 * Fetches one I Ching history page of fifty items, returning the API's Result as is.
 */
package com.evvorio.app.presentation.ui.screens.history

import com.evvorio.app.data.IChingApi
import com.evvorio.app.data.IChingHistoryPage

internal suspend fun fetchIChingHistoryPage(targetPage: Int): Result<IChingHistoryPage> {
    return IChingApi.getHistory(page = targetPage, size = 50)
}
