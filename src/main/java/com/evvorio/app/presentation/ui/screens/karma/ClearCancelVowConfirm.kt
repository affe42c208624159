/*
 * Callable that closes the cancel-vow confirmation by setting the shared state to null.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

internal class ClearCancelVowConfirm(
    private val showCancelVowConfirm: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        showCancelVowConfirm.value = null
    }
}
