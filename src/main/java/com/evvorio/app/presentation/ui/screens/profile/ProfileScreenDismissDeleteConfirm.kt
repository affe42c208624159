/*
 * Closes the delete-account confirmation and clears its error, so reopening the dialog does not
 * show a message from an earlier failed attempt.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class ProfileScreenDismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Boolean>,
    private val deleteError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowDeleteConfirm(showDeleteConfirm, false)
        setDeleteError(deleteError, null)
    }
}
