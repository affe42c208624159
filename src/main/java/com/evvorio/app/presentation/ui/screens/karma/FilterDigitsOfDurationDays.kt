/*
 * Change handler for the duration field that stores only the digits of each new value, so "1a2"
 * becomes "12".
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

internal class FilterDigitsOfDurationDays(
    private val durationDays: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        durationDays.value = it.filter { c -> c.isDigit() }
    }
}
