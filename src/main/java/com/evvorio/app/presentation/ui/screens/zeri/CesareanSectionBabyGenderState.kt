/*
 * Supplies a new Compose state for the baby's gender, and each new state starts at "male".
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CesareanSectionBabyGenderState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("male")
}
