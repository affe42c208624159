package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

internal class BaziReverseLookupFromYearFilter(private val fromYearText: MutableState<String>) : (String) -> Unit {
    override fun invoke(text: String) {
        // Digits are kept before the four-character cap, so "19a85x" becomes "1985".
        fromYearText.value = text.filter { it.isDigit() }.take(4)
    }
}
