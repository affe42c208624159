package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

internal class BaziReverseLookupToYearFilter(private val toYearText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        // Only the first four digits are kept, so "20-245" becomes "2024".
        toYearText.value = text.filter { it.isDigit() }.take(4)
    }
}
