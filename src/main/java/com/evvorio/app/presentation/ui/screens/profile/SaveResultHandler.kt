/*
 * Stores the save outcome and raises the snackbar flag whether the save succeeded or failed.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class SaveResultHandler(
    private val saveSuccess: MutableState<Boolean>,
    private val showSaveSnackbar: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(saveResult: Boolean) {
        saveSuccess.value = saveResult
        showSaveSnackbar.value = true
    }
}
