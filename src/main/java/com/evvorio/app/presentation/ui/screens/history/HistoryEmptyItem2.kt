package com.evvorio.app.presentation.ui.screens.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Empty-state row for the second list; its trace key matches the key lambda_6 is registered under.
 */
internal object HistoryEmptyItem2 : Lambda<Unit>(3), Function3<LazyItemScope, Composer, Int, Unit>{
    override fun invoke(items: LazyItemScope, `$composer`: Composer, `$changed`: Int) {
        if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1707743045, `$changed`, -1, "com.evvorio.app.presentation.ui.screens.history.ComposableSingletons\$HistoryScreenKt.lambda-6.<anonymous> (HistoryScreen.kt:559)")
        }
        // This message names 「保存此签」, unlike the first list's 「保存」 prompt; optional arguments stay
        // null.
        EmptyBlock("暂无灵签记录", "抽签结果页点击「保存此签」后，记录将在此显示", null, null, `$composer`, 0x36, 0xc)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
