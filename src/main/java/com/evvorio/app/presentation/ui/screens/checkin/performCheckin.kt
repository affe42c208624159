/*
 * Runs the server check-in off the main thread and writes the outcome into the screen's state
 * holders. Success sets the checked-in flag, points and message. A positive award also triggers a
 * celebration and a balance refresh. Failure sets only the error text.
 */
package com.evvorio.app.presentation.ui.screens.checkin

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.AuthService
import com.evvorio.app.data.PointsApiService
import com.evvorio.app.presentation.ui.components.RewardCelebration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun performCheckin(
    context: Context,
    isCheckingIn: MutableState<Boolean>,
    hasCheckedIn: MutableState<Boolean>,
    checkInPointsEarned: MutableIntState,
    checkInMessage: MutableState<String?>,
    rewardEvent: MutableState<RewardCelebration?>,
    totalPoints: MutableIntState,
    checkInError: MutableState<String?>
) {
    val result = withContext(Dispatchers.IO) {
        AuthService.checkin(context)
    }
    // Cleared before branching so the in-progress flag drops on both success and failure.
    isCheckingIn.value = false
    if (result.success) {
        hasCheckedIn.value = true
        checkInPointsEarned.intValue = result.points
        // For example, 5 points gives a null message and a celebration. 0 points keeps the server
        // message or falls back to 今日已签到, with no balance refresh.
        checkInMessage.value = if (result.points > 0) null else (result.message ?: "今日已签到")
        if (result.points > 0) {
            rewardEvent.value = RewardCelebration(
                "签到成功",
                result.points,
                "日日精进，功不唐捐",
                "签"
            )
            withContext(Dispatchers.IO) {
                PointsApiService.getMyAccount { account ->
                    if (account != null) totalPoints.intValue =
                        account.availablePoints
                }
            }
        }
    } else {
        checkInError.value = result.message ?: "签到失败，请稍后重试"
    }
}
