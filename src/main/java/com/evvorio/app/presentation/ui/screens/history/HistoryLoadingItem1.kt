package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Loading row for the first list; its trace key matches the key lambda_1 is registered under.
 */
internal object HistoryLoadingItem1 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit>{
    override fun invoke(items: LazyItemScope, `$composer`: Composer, `$changed`: Int) {
        // Skips only when the masked change bits equal 0x10 and the composer allows skipping.
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-2094037145, `$changed`, -1, "com.evvorio.app.presentation.ui.screens.history.ComposableSingletons\$HistoryScreenKt.lambda-1.<anonymous> (HistoryScreen.kt:510)")
        }
        LoadingBlock(`$composer`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
