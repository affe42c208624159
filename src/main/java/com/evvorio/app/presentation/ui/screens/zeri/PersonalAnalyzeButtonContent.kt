package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evvorio.app.presentation.ui.theme.InkWashColors
import java.time.LocalDate

/** 分析中 → PersonalAnalyzingPanel；否则水墨分析按钮，调用 analyzeSingle(selectedPersonalDate)。 */
internal class PersonalAnalyzeButtonContent(
    private val colors: InkWashColors,
    private val analyzeSingle: (LocalDate) -> Unit,
    private val selectedPersonalDate: MutableState<LocalDate>,
) : Function3<Boolean, Composer, Int, Unit> {

    override fun invoke(analyzing: Boolean, composer: Composer, changed: Int) {
        var dirty = changed
        // If the caller did not supply analyzing's change bits, compare it with the stored value:
        // 4 marks it changed, 2 unchanged.
        if ((dirty and 0xe) == 0) {
            dirty = dirty or if (composer.changed(analyzing)) 4 else 2
        }
        // The body is skipped only when analyzing is known unchanged and the composer is skipping.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2013407766,
                    dirty,
                    -1,
                    "com.evvorio.app.presentation.ui.screens.zeri.PersonalDateSelectionSection.<anonymous>.<anonymous> (ZeriScreen.kt:1393)",
                )
            }
            if (analyzing) {
                // Distinct group keys keep panel and button slots apart when analyzing flips.
                composer.startReplaceableGroup(243089366)
                PersonalAnalyzingPanel(composer, 0)
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(243089452)
                val colors = colors
                val buttonText = "\u5f00\u59cb\u5206\u6790"
                val accentRed = colors.elementFire
                val enabled = true
                composer.startReplaceableGroup(-756050665)
                // The remembered click handler is rebuilt only when analyzeSingle's instance or
                // the date state object changes, not when the date value changes.
                val invalid = composer.changedInstance(analyzeSingle) or
                    composer.changed(selectedPersonalDate)
                var onClick = composer.rememberedValue()
                if (invalid || onClick == Composer.Empty) {
                    // Reads the date at click time, not at remember time
                    val value: () -> Unit = { analyzeSingle(selectedPersonalDate.value) }
                    composer.updateRememberedValue(value)
                    onClick = value
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                InkPrimaryActionButton(
                    buttonText,
                    accentRed,
                    enabled,
                    onClick as () -> Unit,
                    null,
                    null,
                    composer,
                    390,
                    48,
                )
                composer.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
