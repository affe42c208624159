package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Fixed label for the city field. Only the colors come from outside.
 */
class CityLabelText(private val colors: InkWashColors) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // When the changed flags report no new input and the composer is skipping, nothing is
        // emitted. Otherwise the label is drawn between the trace calls.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1689697707, changed, -1,
                    "com.evvorio.app.presentation.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:1238)"
                )
            }
            Text(
                text = "\u57ce\u5e02",
                color = colors.paperWeathered,
                fontFamily = inkKaiFamily
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
