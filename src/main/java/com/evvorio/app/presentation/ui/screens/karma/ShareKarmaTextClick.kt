/*
 * Closes the share dialog and, when a summary exists, builds share text from it and opens a system
 * chooser for plain-text sharing. It then requests share points through earnShareAppPoints with
 * the given scope and event state.
 */
package com.evvorio.app.presentation.ui.screens.karma

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

import kotlinx.coroutines.CoroutineScope

/** [KarmaScreen] 中以文本分享积善结果的点击动作对象。 */
internal class ShareKarmaTextClick(
    private val summary: KarmaSummary?,
    private val context: Context,
    private val showShareDialogState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val sharePointsEventState: MutableState<PointsEarnedEvent?>
) : () -> Unit {
    override fun invoke() {
        showShareDialogState.value = false
        val currentSummary = summary
        // A null summary only closes the dialog, with no intent and no points.
        if (currentSummary == null) return
        val shareText = buildKarmaShareText(currentSummary)
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }.also { intent ->
            context.startActivity(Intent.createChooser(intent, "分享积善结果"))
            // Unlike the card share, this runs directly in invoke with no generating flag, because
            // no image has to be built first.
            earnShareAppPoints(
                context = context,
                scope = scope,
                eventState = sharePointsEventState
            )
        }
    }
}
