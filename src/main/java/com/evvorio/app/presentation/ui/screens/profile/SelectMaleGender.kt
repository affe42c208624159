/*
 * Action that writes MALE into the shared gender state; calling it repeatedly leaves the value
 * unchanged.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.enums.Gender

/**
 * Selects the male gender.
 */
class SelectMaleGender(private val gender: MutableState<Gender>) : () -> Unit {
    override fun invoke() {
        gender.value = Gender.MALE
    }
}
