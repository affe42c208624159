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
 * lambda-10（QimenScreen.kt:1925）：TextButton 内容，“关闭”，bronze 色，inkKai 字体。
 */
internal object QimenScreenLambda2 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // This checks the change bits in p3. When the check fails, the text, bronze color and
        // inkKai font are all applied again.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // Start and end are guarded by the same check, so an opened slice is always closed
                // below.
                traceEventStart(
                    17289553,
                    p3,
                    -1,
                    "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-10.<anonymous> (QimenScreen.kt:1925)"
                )
            }
            // The same label and color as the other close button, so both dialogs dismiss alike.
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
