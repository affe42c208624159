package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * lambda-5（QimenScreen.kt:513）：OutlinedButton 内容，“选择”，labelMedium 配 inkKai 字体。
 */
internal object QimenScreenLambda6 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // This checks p3's change bits. When it fails, the label is emitted again with the current
        // typography.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1075187458, p3, -1, "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-5.<anonymous> (QimenScreen.kt:513)")
            }
            // Copies labelMedium with only the font family replaced, so size and weight still
            // follow MaterialTheme. Because no color argument is given, the color comes from the
            // style or the surrounding content color.
            Text(
                "选择",
                style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
