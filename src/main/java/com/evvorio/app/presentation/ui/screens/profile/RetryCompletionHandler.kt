/*
 * Applies the result of a profile update to screen state. The updating flag is cleared on every
 * call, whatever the outcome. The returned profile, the success flag, the end of editing and any
 * points event are applied only when success is true.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.data.UserProfileDetail
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

internal class RetryCompletionHandler(
    private val isUpdating: MutableState<Boolean>,
    private val serverProfile: MutableState<UserProfileDetail?>,
    private val updateSuccess: MutableState<Boolean>,
    private val isEditing: MutableState<Boolean>,
    private val profilePointsEvent: MutableState<PointsEarnedEvent?>
) : (Boolean, UserProfileDetail?, Int) -> Unit {
    override fun invoke(success: Boolean, detail: UserProfileDetail?, points: Int) {
        isUpdating.value = false
        if (success) {
            // A null detail on success keeps the earlier server profile.
            detail?.let { serverProfile.value = it }
            updateSuccess.value = true
            isEditing.value = false
            // No event is raised for 0 or negative points.
            if (points > 0) profilePointsEvent.value = PointsEarnedEvent(points)
        }
    }
}
