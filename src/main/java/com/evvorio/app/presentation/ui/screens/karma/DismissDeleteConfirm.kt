/*
 * Dismiss handler that closes the delete-record confirmation by setting its shared state to null,
 * without deleting anything.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaRecord

class DismissDeleteConfirm(private val showDeleteRecordConfirm: MutableState<KarmaRecord?>) : () -> Unit {
    override fun invoke() {
        showDeleteRecordConfirm.value = null
    }
}
