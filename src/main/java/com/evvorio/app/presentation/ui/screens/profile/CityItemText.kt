package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Text for one city row. The city is fixed per instance, so each row gets its own object.
 */
class CityItemText(private val colors: InkWashColors, private val city: String) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Same skip rule as the label: reuse the last output when nothing changed and skipping is
        // allowed.
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1271377789, changed, -1,
                    "com.evvorio.app.presentation.ui.screens.profile.ProfileScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ProfileScreen.kt:1263)"
                )
            }
            Text(
                text = city,
                color = colors.paperNew,
                fontFamily = inkKaiFamily
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
