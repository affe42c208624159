package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * lambda-9（QimenScreen.kt:1792）：TextButton 内容，“关闭”，bronze 色，inkKai 字体。
 */
internal object QimenScreenLambda10 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // When the p3 flags show no change and the composer is skipping, the earlier output is
        // reused and the text is not emitted again.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The trace label records the call site so this content block can be found in a
                // trace.
                traceEventStart(1400586249, p3, -1, "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-9.<anonymous> (QimenScreen.kt:1792)")
            }
            // The color comes from the theme on each run rather than being fixed here.
            Text(
                "关闭",
                color = InkWashTheme.getColors(p2, 6).bronze,
                fontFamily = inkKaiFamily
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
