/*
 * Only ever sets the flag to true, so leaving range mode needs some other writer of
 * personalRangeMode.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

/** Callback: switches to range mode. */
internal class SetPersonalRangeModeTrue(
    private val personalRangeMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        personalRangeMode.value = true
    }
}
