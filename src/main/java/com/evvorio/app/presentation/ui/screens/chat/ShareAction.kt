/*
 * Builds a shareable image of the chat and opens a send chooser for it, or shows a toast on
 * failure. isSharing is true from the tap until the capture finishes, so the UI can show progress
 * meanwhile.
 */
package com.evvorio.app.presentation.ui.screens.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ShareAction(
    private val activity: Activity?,
    private val vm: DivinationChatViewModel,
    private val scope: CoroutineScope,
    private val isSharing: MutableState<Boolean>,
    private val messages: State<List<ChatMessage>>,
    private val appContext: Context,
) : () -> Unit {
    override fun invoke() {
        // With no activity, nothing is shared and isSharing stays untouched.
        val act = activity ?: return
        isSharing.value = true
        // Messages are read now, so any message that arrives during the capture is left out of the
        // image.
        val shareData = ChatShareData.from(vm, messages.value)
        scope.launch {
            try {
                val uri = captureChatShareCard(act, shareData)
                // A null uri means capture failed, so the toast is shown instead of a chooser.
                if (uri != null) {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_STREAM, uri)
                        type = "image/png"
                        // Grants the receiving app read access to the image uri.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    appContext.startActivity(Intent.createChooser(send, "分享对话"))
                } else {
                    Toast.makeText(appContext, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Runs on success, failure, exception or cancellation, so the label never stays
                // stuck in its generating state.
                isSharing.value = false
            }
        }
    }
}
