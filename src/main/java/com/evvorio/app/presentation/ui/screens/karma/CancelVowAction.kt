/*
 * Closes the cancel-vow confirmation, then, only when userId is non-null, asks the view model to
 * cancel the vow and reports success or failure in a snackbar.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CancelVowAction(
    private val showCancelVowConfirm: MutableState<Long?>,
    private val userId: Long?,
    private val viewModel: KarmaViewModel,
    private val vowId: Long,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        showCancelVowConfirm.value = null
        if (userId == null) {
            return
        }
        viewModel.cancelVow(vowId) { success ->
            coroutineScope.launch {
                snackbarHostState.showSnackbar(if (success) "发愿已取消" else "取消失败，请稍后重试")
            }
        }
    }
}
