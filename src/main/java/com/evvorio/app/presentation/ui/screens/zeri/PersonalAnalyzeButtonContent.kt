/*
 * Composable content driven by an analyzing flag: it shows a progress panel while busy, or
 * otherwise an analyze button bound to the selected date.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.theme.InkWashColors
import java.time.LocalDate

/** 分析中 → PersonalAnalyzingPanel；否则水墨分析按钮，调用 analyzeSingle(selectedPersonalDate)。 */
internal class PersonalAnalyzeButtonContent(
    private val colors: InkWashColors,
    private val analyzeSingle: (LocalDate) -> Unit,
    private val selectedPersonalDate: MutableState<LocalDate>,
) : @Composable (Boolean) -> Unit {

    @Composable
    override fun invoke(analyzing: Boolean) {
        // The caller owns this flag, and this class never writes it, so the panel appears only
        // when the caller passes true.
        if (analyzing) {
            PersonalAnalyzingPanel()
        } else {
            val buttonText = "\u5f00\u59cb\u5206\u6790"
            val accentRed = colors.elementFire
            // The button is always enabled, so repeat taps are held back only by the caller
            // switching to the analyzing branch.
            val enabled = true
            // Reads the date at click time, not at remember time
            InkPrimaryActionButton(buttonText, accentRed, enabled, { analyzeSingle(selectedPersonalDate.value) })
        }
    }
}
