/*
 * Result handler for making a vow. It launches in scope and shows one snackbar, naming the vow's
 * title on success or asking for a retry when the vow is null.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.material3.SnackbarHostState

import com.evvorio.app.data.KarmaVow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VowCallback(
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState
) : (KarmaVow?) -> Unit {
    override fun invoke(vow: KarmaVow?) {
        scope.launch {
            snackbarHostState.showSnackbar(
                if (vow != null) "发愿「${vow.title}」已立" else "发愿失败，请稍后重试"
            )
        }
    }
}
