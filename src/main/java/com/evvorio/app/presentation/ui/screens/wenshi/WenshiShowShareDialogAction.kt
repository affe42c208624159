/*
 * Opens the share dialog by setting its flag; the text and card share actions clear it again.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import androidx.compose.runtime.MutableState

internal class WenshiShowShareDialogAction(
    private val showShareDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        showShareDialog.value = true
    }
}
