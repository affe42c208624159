/*
 * Finishes a draw by resetting the tube and drawing flags and counting the draw for this session.
 * It then records the draw with LingqianCooldownManager under the current question, bumps the
 * cooldown tick and finally shows the result.
 */
package com.evvorio.app.presentation.ui.screens.storyfortune

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.evvorio.app.data.LingqianCooldownManager

internal class RecordDrawAction(
    private val context: Context,
    private val tubeShakenDelegate: MutableState<Boolean>,
    private val sessionDrawsDelegate: MutableIntState,
    private val isDrawingDelegate: MutableState<Boolean>,
    private val apiDoneDelegate: MutableState<Boolean>,
    private val questionTextDelegate: MutableState<String>,
    private val cooldownTickDelegate: MutableIntState,
    private val showResultDelegate: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        tubeShakenDelegate.value = false
        sessionDrawsDelegate.intValue++
        isDrawingDelegate.value = false
        apiDoneDelegate.value = false
        LingqianCooldownManager.recordDraw(context, questionTextDelegate.value)
        // Bumped after recordDraw, so anything keyed on this tick reruns only once the draw has
        // been recorded.
        cooldownTickDelegate.intValue++
        showResultDelegate.value = true
    }
}
