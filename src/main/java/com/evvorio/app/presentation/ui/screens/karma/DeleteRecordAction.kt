/*
 * Click handler for confirming a record delete. It clears the shared confirm state, which closes
 * the dialog even when userId is null. With a user, it asks the view model to delete the record by
 * id and reports the result in a snackbar that names the record's type or asks the user to retry.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 撤销记录 */
class DeleteRecordAction(
    private val userId: Long?,
    private val record: KarmaRecord,
    private val viewModel: KarmaViewModel,
    private val showDeleteRecordConfirm: MutableState<KarmaRecord?>,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        showDeleteRecordConfirm.value = null
        if (userId == null) return
        val typeName = record.actionTypeName
        viewModel.deleteRecord(record.id) { ok ->
            scope.launch {
                // showSnackbar is a suspending call, so it is launched in scope rather than run
                // directly inside the delete callback.
                snackbarHostState.showSnackbar(
                    if (ok) "已撤销「${typeName}」" else "撤销失败，请稍后重试"
                )
            }
        }
    }
}
