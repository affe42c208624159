/*
 * Change handler for the target field that stores only the digits of each new value, so "-5"
 * becomes "5".
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

internal class FilterDigitsOfTargetValue(
    private val targetValue: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        targetValue.value = it.filter { c -> c.isDigit() }
    }
}
