/*
 * Creates a new Compose state for the mother's birth time; it starts null, which analysis rejects
 * as incomplete input.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalTime

internal object CesareanSectionMotherBirthTimeState : () -> MutableState<LocalTime?> {
    override fun invoke(): MutableState<LocalTime?> = mutableStateOf(null)
}
