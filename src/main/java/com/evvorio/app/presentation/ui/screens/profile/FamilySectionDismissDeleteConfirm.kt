/*
 * Cancels a pending delete confirmation by setting the shared showDeleteConfirm state to null.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class FamilySectionDismissDeleteConfirm(
    private val showDeleteConfirm: MutableState<Long?>
) : Function0<Unit> {
    override fun invoke() {
        showDeleteConfirm.value = null
    }
}
