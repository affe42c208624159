/*
 * Returns the preferences that the getPreferences callback has stored in a local by the time the
 * function returns, or null if none has been stored.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushApiService
import com.evvorio.app.data.PushPreferences

/** Fetch current preferences from server via PushApiService. */
internal fun fetchPreferences(): PushPreferences? {
    var result: PushPreferences? = null

    PushApiService.getPreferences { prefs ->
        result = prefs
    }

    return result
}
