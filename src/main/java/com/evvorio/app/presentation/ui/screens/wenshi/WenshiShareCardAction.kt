/*
 * Starts card sharing by closing the share dialog, raising the generating flag and running
 * wenshiShareCardRoutine in a coroutine of the given scope.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WenshiShareCardAction(
    private val scope: CoroutineScope,
    private val showShareDialog: MutableState<Boolean>,
    private val isGeneratingCard: MutableState<Boolean>,
    private val activity: Activity?,
    private val vm: WenshiViewModel,
    private val context: Context,
    private val sharePointsEvent: MutableState<PointsEarnedEvent?>,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        showShareDialog.value = false
        // The routine's finally block clears this flag, even when the activity is null or capture
        // fails.
        isGeneratingCard.value = true
        scope.launch {
            // The same scope is passed on for the points award.
            wenshiShareCardRoutine(activity, vm, context, scope, sharePointsEvent, isGeneratingCard)
        }
    }
}
