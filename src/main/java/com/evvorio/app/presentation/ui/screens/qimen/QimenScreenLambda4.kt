package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/**
 * lambda-3（QimenScreen.kt:419）：“返回”图标，20dp，paperNew 着色。
 */
internal object QimenScreenLambda4 : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // This content has no RowScope parameter, so its change flags are tested with mask 0xB
        // rather than the 0x51 used by the button labels.
        if (p2 and 0xB == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -66271127,
                    p2,
                    -1,
                    "com.evvorio.app.presentation.ui.screens.qimen.ComposableSingletons\$QimenScreenKt.lambda-3.<anonymous> (QimenScreen.kt:419)"
                )
            }
            // painterResource takes the composer p1 because the drawable is loaded during
            // composition. The size is fixed at 20dp rather than taken from the painter. The
            // contentDescription "返回" is what accessibility services announce.
            Icon(
                painter = painterResource(
                    InkIcons.arrowBack,
                    p1,
                    0
                ),
                contentDescription = "返回",
                modifier = Modifier.size(20.dp),
                tint = InkWashTheme.getColors(p1, 6).paperNew
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
