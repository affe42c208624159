/*
 * Preset callback that writes a fixed day count as text, so 7 becomes "7".
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

internal class SetDurationDays(
    private val durationDays: MutableState<String>,
    private val days: Int,
) : () -> Unit {
    override fun invoke() {
        durationDays.value = days.toString()
    }
}
