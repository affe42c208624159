/*
 * Raises a shared minute state by five on each call.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableIntState

internal class IncrementMinuteAction(
    private val minute: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The modulo wraps past 59, so 55 gives 0 and 57 gives 2.
        minute.intValue = (minute.intValue + 5) % 60
    }
}
