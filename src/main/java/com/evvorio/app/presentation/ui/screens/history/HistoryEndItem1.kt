package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * End-of-list row for the first list; its trace key matches the key lambda_2 is registered under.
 */
internal object HistoryEndItem1 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit>{
    override fun invoke(items: LazyItemScope, `$composer`: Composer, `$changed`: Int) {
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        // Start and end are both gated on isTraceInProgress, so trace events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(855247824, `$changed`, -1, "com.evvorio.app.presentation.ui.screens.history.ComposableSingletons\$HistoryScreenKt.lambda-2.<anonymous> (HistoryScreen.kt:513)")
        }
        EndOfListBlock(`$composer`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
