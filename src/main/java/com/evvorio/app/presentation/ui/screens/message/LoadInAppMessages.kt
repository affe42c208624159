package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.UserMessage
import com.evvorio.app.data.UserMessageApiService

// Returns whatever the callback has delivered by the time the call returns; empty otherwise.
internal suspend fun loadInAppMessages(pageSize: Int): List<UserMessage> {
    var fetched: List<UserMessage> = emptyList()
    UserMessageApiService.getMyMessages(0, pageSize) { page ->
        fetched = page?.content ?: emptyList()
    }
    return fetched
}
