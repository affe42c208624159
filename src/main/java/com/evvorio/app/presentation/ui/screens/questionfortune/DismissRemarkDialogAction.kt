/*
 * Hides the remark dialog through showRemarkDialog, but ignores the request while isSaving is
 * true, so the dialog stays open during a save.
 */
package com.evvorio.app.presentation.ui.screens.questionfortune

import androidx.compose.runtime.MutableState

internal class DismissRemarkDialogAction(
    private val isSaving: MutableState<Boolean>,
    private val showRemarkDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!readIsSaving(isSaving)) {
            writeShowRemarkDialog(showRemarkDialog, false)
        }
    }
}
