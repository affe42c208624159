package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.painterResource
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * lambda-4（QimenScreen.kt:460）：“保存”图标，bronze 着色。
 */
internal object QimenScreenLambda5 : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Skips when p2 reports no change and the composer is skipping. Otherwise the icon is
        // emitted again with the current theme tint.
        if (p2 and 0xB == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1604579474,
                    p2,
                    -1,
                    "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-4.<anonymous> (QimenScreen.kt:460)"
                )
            }
            // No size modifier is set, so Icon sizes itself from the painter, unlike the 20dp back
            // icon. The contentDescription names the action for accessibility services.
            Icon(
                painter = painterResource(
                    InkIcons.save,
                    p1,
                    0
                ),
                contentDescription = "保存",
                tint = InkWashTheme.getColors(p1, 6).bronze
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
