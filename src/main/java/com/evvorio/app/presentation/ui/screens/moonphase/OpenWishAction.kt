/*
 * Asks MoonApiService to open one wish by id and status code, and passes the outcome to an
 * OpenWishResultHandler built from this action's scope, callback and three states.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonApiService
import com.evvorio.app.data.MoonWishResponse
import kotlinx.coroutines.CoroutineScope

internal class OpenWishAction internal constructor(
    private val wish: MoonWishResponse,
    private val statusCode: String,
    private val scope: CoroutineScope,
    private val onWishOpened: (MoonWishResponse) -> Unit,
    private val isOpening: MutableState<Boolean>,
    private val openedResult: MutableState<MoonWishResponse?>,
    private val openError: MutableState<String?>
) {
    fun run() {
        // run() writes none of the states itself.
        MoonApiService.openWish(wish.id, statusCode,
            OpenWishResultHandler(scope, onWishOpened, isOpening, openedResult, openError)
        )
    }
}
