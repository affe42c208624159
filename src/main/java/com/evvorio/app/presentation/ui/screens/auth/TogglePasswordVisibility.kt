/*
 * A reusable click handler that flips the shared showPassword state each time it is invoked.
 */
package com.evvorio.app.presentation.ui.screens.auth

import androidx.compose.runtime.MutableState

internal class TogglePasswordVisibility(
    private val showPassword: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
