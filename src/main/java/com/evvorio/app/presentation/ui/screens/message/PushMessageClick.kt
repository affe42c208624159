/*
 * Implements a click handler as a function object, so an instance can be passed wherever a () ->
 * Unit is expected. Each call to invoke starts a read request for unread messages and then always
 * calls the navigation callback. The detail screen can therefore open before the request finishes,
 * or even if it fails. A failed request leaves the list untouched.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 推送消息条目点击：未读项先在后台标记已读并更新本地列表，然后跳转详情。
 */
internal class PushMessageClick(
    private val message: PushMessage,
    private val scope: CoroutineScope,
    private val onNavigateToDetail: (String) -> Unit,
    private val messages: MutableState<List<PushMessage>>,
) : () -> Unit {
    override fun invoke() {
        // When the message is unread, mark it as read and update the local list
        if (!message.isRead) {
            AppLogger.d("[Push] MessageScreen — marking message " + message.id + " as read")
            // The request starts on the IO dispatcher, and its callback launches again on Main,
            // where the list state is replaced.
            scope.launch(Dispatchers.IO) {
                PushApiService.markAsRead(message.id) { success ->
                    scope.launch(Dispatchers.Main) {
                        if (success) {
                            val newList = messages.value.map {
                                if (it.id == message.id) it.copy(isRead = true) else it
                            }
                            messages.value = newList
                        }
                    }
                }
            }
        }
        // Navigate to the detail screen without waiting for the read request
        onNavigateToDetail(message.id.toString())
    }
}
