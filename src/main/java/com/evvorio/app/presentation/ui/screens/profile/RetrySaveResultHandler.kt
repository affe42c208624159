/*
 * Stores whether a save worked and raises the snackbar flag for both true and false outcomes.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class RetrySaveResultHandler(
    private val saveSuccess: MutableState<Boolean>,
    private val showSaveSnackbar: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(saveResult: Boolean) {
        saveSuccess.value = saveResult
        showSaveSnackbar.value = true
    }
}
