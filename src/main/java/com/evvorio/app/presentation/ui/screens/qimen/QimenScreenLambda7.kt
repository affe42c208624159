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
 * lambda-6（QimenScreen.kt:554）：OutlinedButton 内容，“选择”，labelMedium 配 inkKai 字体。
 */
internal object QimenScreenLambda7 : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {
        // Skipping needs unchanged p3 flags and a skipping composer. Otherwise the text is
        // rebuilt.
        if (p3 and 0x51 == 0x10 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-2042795737, p3, -1, "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-6.<anonymous> (QimenScreen.kt:554)")
            }
            // Only fontFamily is overridden. A change to the theme's labelMedium size or weight
            // carries through here, and the color comes from the enclosing button.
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
