/*
 * Handles the result of opening a wish: on the main thread it ends the opening state, then either
 * keeps and forwards a non-null response or sets an error message.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonWishResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** 开瓶回调 — 重置加载状态，成功时保存结果，失败时提示错误 */
class WishOpenCallback(
    private val scope: CoroutineScope,
    private val onWishOpened: (MoonWishResponse) -> Unit,
    private val isOpening: MutableState<Boolean>,
    private val openedResult: MutableState<MoonWishResponse?>,
    private val openError: MutableState<String?>
) : (MoonWishResponse?) -> Unit {
    override fun invoke(response: MoonWishResponse?) {
        scope.launch(Dispatchers.Main) {
            // Cleared first on both paths, so the opening state never stays on after a reply.
            isOpening.value = false
            if (response != null) {
                openedResult.value = response
                // Runs on the main thread after openedResult already holds this response.
                onWishOpened(response)
            } else {
                openError.value = "开瓶失败，请稍后重试"
            }
        }
    }
}

/** The name OpenWishAction gives this callback. */
internal typealias OpenWishResultHandler = WishOpenCallback
