/*
 * Lowers a shared minute state by five on each call.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableIntState

internal class DecrementMinuteAction(
    private val minute: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Below five it jumps to 55, so 3 becomes 55 and 10 becomes 5.
        minute.intValue = if (minute.intValue >= 5) minute.intValue - 5 else 55
    }
}
