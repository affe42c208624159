/*
 * Handles the server's reply to a save. The updating flag is always cleared. On success, it stores
 * the returned profile, flags the update as successful, closes editing and, for a positive point
 * count, posts a points event.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.UserProfileDetail
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

internal class SaveCompletionHandler(
    private val isUpdating: MutableState<Boolean>,
    private val serverProfile: MutableState<UserProfileDetail?>,
    private val updateSuccess: MutableState<Boolean>,
    private val isEditing: MutableState<Boolean>,
    private val profilePointsEvent: MutableState<PointsEarnedEvent?>
) : (Boolean, UserProfileDetail?, Int) -> Unit {
    override fun invoke(success: Boolean, detail: UserProfileDetail?, points: Int) {
        // This is cleared before the success check, so a failed save also turns the button's
        // loader back into its label.
        isUpdating.value = false
        if (success) {
            // A null detail leaves the earlier server profile in place.
            detail?.let { serverProfile.value = it }
            updateSuccess.value = true
            isEditing.value = false
            if (points > 0) profilePointsEvent.value = PointsEarnedEvent(points)
        }
    }
}
