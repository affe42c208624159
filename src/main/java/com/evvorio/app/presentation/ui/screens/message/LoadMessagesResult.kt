/*
 * Fetches one page of push messages for paged loading.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage

// Pairs the fetched page content with whether more pages follow.
internal suspend fun loadMessagesResult(page: Int, pageSize: Int): Pair<List<PushMessage>, Boolean> {
    var fetched: Pair<List<PushMessage>, Boolean> = emptyList<PushMessage>() to false
    // A null result gives an empty list and false; number 2 with totalPages 3 also gives false,
    // since 2 < 2 fails.
    PushApiService.getMessages(page, pageSize) { result ->
        fetched = (result?.content ?: emptyList()) to (result != null && result.number < result.totalPages - 1)
    }
    return fetched
}
