/*
 * No-argument click callback that sets the shared selectedGender state to female; it keeps no
 * state of its own.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.enums.Gender

internal class SelectFemaleGenderAction(
        private val selectedGender: MutableState<Gender>
) : () -> Unit {
        override fun invoke() {
            selectedGender.value = Gender.FEMALE
        }
    }
