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
 * lambda-2（QimenScreen.kt:334）：TextButton 内容，“确定”，bronze 色，inkKai 字体。
 */
internal object QimenScreenLambda3 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Reuses the earlier output only if p3 shows no change and the composer is skipping.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-493759664, p3, -1, "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-2.<anonymous> (QimenScreen.kt:334)")
            }
            // The confirm label uses bronze while the cancel label uses paperAged, so the two
            // actions look different.
            Text(
                "确定",
                color = InkWashTheme.getColors(p2, 6).bronze,
                fontFamily = inkKaiFamily
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
