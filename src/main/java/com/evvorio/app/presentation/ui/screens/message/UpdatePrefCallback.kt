/*
 * Handles a save result on the main dispatcher. Success is only logged, while failure restores the
 * earlier snapshot and shows a snackbar.
 */
package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.PushPreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Callback for updatePreferences on the main thread. */
internal class UpdatePrefCallback(
    private val scope: CoroutineScope,
    private val oldPrefs: PushPreferences,
    private val snackbarHostState: SnackbarHostState,
    private val prefs: MutableState<PushPreferences?>
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // showSnackbar suspends, so it needs this coroutine.
        scope.launch(Dispatchers.Main) {
            if (success) {
                AppLogger.d("[Push] PushPreferences — update saved")
            } else {
                AppLogger.e("[Push] PushPreferences — update failed, rolling back")
                // Replaces the whole object, which also reverts any later edits.
                prefs.value = oldPrefs
                snackbarHostState.showSnackbar("设置保存失败，已恢复")
            }
        }
    }
}
