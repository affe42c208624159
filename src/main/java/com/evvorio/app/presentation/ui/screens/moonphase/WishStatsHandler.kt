/*
 * Callback that writes a stats response, possibly null, into Compose state on the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.MoonWishStatsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class WishStatsHandler  internal constructor(private val scope: CoroutineScope,
    private val stats: MutableState<MoonWishStatsResponse?>
) : (MoonWishStatsResponse?) -> Unit {
    override fun invoke(r: MoonWishStatsResponse?) {
        scope.launch(Dispatchers.Main) {
            // A null response is stored as is and replaces any earlier stats value.
            stats.value = r
        }
    }
}
