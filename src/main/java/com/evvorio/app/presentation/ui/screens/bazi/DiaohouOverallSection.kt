/*
 * Renders the summary part of a DiaoHouOverallEval inside a column: an optional highlighted banner
 * for the missing element, then up to four text boxes. Each box appears only when its field holds
 * non-blank text. It is a composable function object that takes the ColumnScope, so a caller can
 * pass it as column content. The caller-supplied climate color tints the description, advice and
 * suggestion boxes. The fortune hint always uses the theme bronze.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.domain.model.DiaoHouOverallEval
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.InkWashTheme

internal class DiaohouOverallSection(
    private val eval: DiaoHouOverallEval,
    private val climateColorVal: Color,
    private val colors: InkWashColors,
) : @Composable (ColumnScope) -> Unit {
        @Composable
        override fun invoke(scope: ColumnScope) {
            // A null, empty or whitespace-only missingGodElement hides the whole banner, so no
            // empty label is shown.
            if (!eval.missingGodElement.isNullOrBlank()) {
                // The outline and fill both use the theme cinnabar at low alpha, 0.2 for the
                // border and 0.04 for the background. Both use the same 2.dp corner shape.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, InkWashTheme.colors.cinnabar.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                        .background(InkWashTheme.colors.cinnabar.copy(alpha = 0.04f), RoundedCornerShape(2.dp))
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "缺",
                        style = MaterialTheme.typography.labelSmall,
                        color = InkWashTheme.colors.cinnabar,
                        fontWeight = FontWeight.Bold
                    )
                    // This text uses the injected colors, while the 缺 tag above reads
                    // InkWashTheme.colors. Its tint therefore follows whichever palette the caller
                    // passes.
                    Text(
                        text = "最缺用神五行: ${eval.missingGodElement}",
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.paperAged
                    )
                }
            }
            if (!eval.overallDescription.isNullOrBlank()) {
                // Each spacer sits inside its own check, so a skipped field leaves no gap. For
                // example, if only suggestion is set, a single 8.dp spacer comes before the
                // suggestion box.
                Spacer(Modifier.height(12.dp))
                LqInterpretationBox(text = eval.overallDescription, accentColor = climateColorVal)
            }
            if (!eval.fortuneHint.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                LqInterpretationBox(text = eval.fortuneHint, accentColor = InkWashTheme.colors.bronze)
            }
            if (!eval.personalizedAdvice.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                LqInterpretationBox(text = eval.personalizedAdvice, accentColor = climateColorVal)
            }
            if (!eval.suggestion.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                // The suggestion uses LqSuggestionBox instead of LqInterpretationBox, which sets
                // it apart from the three interpretation boxes above.
                LqSuggestionBox(text = eval.suggestion, accentColor = climateColorVal)
            }
        }
    }
