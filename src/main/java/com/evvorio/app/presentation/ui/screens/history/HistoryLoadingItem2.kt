package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Loading row for the second list; same body as HistoryLoadingItem1 but traced under lambda_4's
 * key.
 */
internal object HistoryLoadingItem2 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit>{
    override fun invoke(items: LazyItemScope, `$composer`: Composer, `$changed`: Int) {
        // Same skip rule as every row here: masked bits equal to 0x10 plus a skipping composer.
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-1331426210, `$changed`, -1, "com.evvorio.app.presentation.ui.screens.history.ComposableSingletons\$HistoryScreenKt.lambda-4.<anonymous> (HistoryScreen.kt:546)")
        }
        LoadingBlock(`$composer`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
