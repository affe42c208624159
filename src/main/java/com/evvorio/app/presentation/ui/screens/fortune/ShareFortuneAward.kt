package com.evvorio.app.presentation.ui.screens.fortune

import android.content.Context
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.PointsAwardResult

/**
 * Confirms the fortune share with [AuthService.confirmShare] and returns the points result.
 */
internal class ShareFortuneAward(
    private val context: Context,
) {
    /**
     * "FORTUNE" names which share is confirmed; the call suspends, so run it from a coroutine.
     */
    suspend fun award(): PointsAwardResult = AuthService.confirmShare(context, "FORTUNE")
}
