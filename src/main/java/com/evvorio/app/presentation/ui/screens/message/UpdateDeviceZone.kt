package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushPreferencesUpdate

/** Persist the device zone preference to the server (best-effort). */
internal fun updateDeviceZone(deviceZone: String) {
    // The result is ignored. A failed save is neither retried nor reported.
    PushApiService.updatePreferences(
        PushPreferencesUpdate(timezone = deviceZone)
    ) { /* best-effort */ }
}
