/*
 * Callback that stores a received wish history list in Compose state through a coroutine on the
 * main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonWishResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WishHistoryHandler internal constructor(private val scope: CoroutineScope,
    private val historyList: MutableState<List<MoonWishResponse>?>) : (List<MoonWishResponse>) -> Unit {
    override fun invoke(r: List<MoonWishResponse>) {
        // Launching on Main keeps the state write on the main thread, whichever thread invoked the
        // callback.
        scope.launch(Dispatchers.Main) {
            historyList.value = r
        }
    }
}
