/*
 * Each call returns a new Compose int state holding the current year from the system clock.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import java.time.Year

internal object SelectedYearState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(Year.now().value)
}
