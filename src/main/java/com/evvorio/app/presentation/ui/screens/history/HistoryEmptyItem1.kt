package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Empty-state row for the first list; its trace key matches the key lambda_3 is registered under.
 */
internal object HistoryEmptyItem1 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit>{
    override fun invoke(items: LazyItemScope, `$composer`: Composer, `$changed`: Int) {
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-598138866, `$changed`, -1, "com.evvorio.app.presentation.ui.screens.history.ComposableSingletons\$HistoryScreenKt.lambda-3.<anonymous> (HistoryScreen.kt:522)")
        }
        // Passes null for both optional arguments; this message differs from the one lambda_6
        // shows.
        EmptyBlock("暂无易断记录", "抽签结果页点击「保存」后，记录将在此显示", null, null, `$composer`, 0x36, 0xc)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
