package com.evvorio.app.presentation.ui.screens.fortune

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

/**
 * Records whether the summary overflows, but only while it is collapsed;
 * while expanded the last measured value is kept.
 */
internal class SummaryTextLayoutListener(
    private val summaryExpanded: MutableState<Boolean>,
    private val summaryOverflowed: MutableState<Boolean>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(result: TextLayoutResult) {
        // Skipping expanded layouts keeps the flag describing the collapsed text, since expanding
        // changes what gets measured.
        if (!summaryExpanded.value) summaryOverflowed.value = result.hasVisualOverflow
    }
}
