/*
 * Click action that turns personal range mode off by setting the shared state to false.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

internal class PersonalRangeModeOff(
    private val personalRangeMode: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        personalRangeMode.value = false
    }
}
