/*
 * Click callback that writes its fixed option value into the shared baby-gender state.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState

internal class BabyGenderSelectAction(
    private val value: String,
    private val babyGender: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        babyGender.value = value
    }
}
