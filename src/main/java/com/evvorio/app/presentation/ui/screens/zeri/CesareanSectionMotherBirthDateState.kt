/*
 * Creates a new Compose state for the mother's birth date; it starts null, which analysis rejects
 * as incomplete input.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

internal object CesareanSectionMotherBirthDateState : () -> MutableState<LocalDate?> {
    override fun invoke(): MutableState<LocalDate?> = mutableStateOf(null)
}
