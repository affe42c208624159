package com.evvorio.app.presentation.ui.screens.message

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushPreferences
import com.evvorio.app.data.PushPreferencesUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Sends [update] to the server after the caller has already applied it to [prefs]; a failed save
 * restores [oldPrefs] through [UpdatePrefCallback]. Does nothing when no user is logged in.
 */
internal fun updatePref(
    userId: Long?,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    prefs: MutableState<PushPreferences?>,
    update: PushPreferencesUpdate,
    oldPrefs: PushPreferences
) {
    if (userId == null) return
    scope.launch(Dispatchers.IO) {
        PushApiService.updatePreferences(update, UpdatePrefCallback(scope, oldPrefs, snackbarHostState, prefs))
    }
}
