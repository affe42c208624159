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
 * lambda-1（QimenScreen.kt:325）：TextButton 内容，“取消”，paperAged 色，inkKai 字体。
 */
internal object QimenScreenLambda1 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Skips only when p3's change bits report nothing changed and the composer allows
        // skipping. Otherwise the label is emitted again.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -679971047,
                    p3,
                    -1,
                    "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-1.<anonymous> (QimenScreen.kt:325)"
                )
            }
            // The color is read from the theme on every run, so a theme change recolors the label.
            Text(
                "取消",
                color = InkWashTheme.getColors(p2, 6).paperAged,
                fontFamily = inkKaiFamily
            )
            if (isTraceInProgress()) {
                // Closes the trace slice opened above. Both calls use the same guard so they stay
                // paired.
                traceEventEnd()
            }
        }
    }
}
