/*
 * Shares the result as plain text: closes the share dialog, builds text from the view model, opens
 * a chooser and awards share points.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import kotlinx.coroutines.CoroutineScope

internal class WenshiShareTextAction(
    private val vm: WenshiViewModel,
    private val context: Context,
    private val showShareDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val sharePointsEvent: MutableState<PointsEarnedEvent?>,
) : () -> Unit {
    override fun invoke() = perform()
    fun perform() {
        showShareDialog.value = false
        val shareText = buildShareText(vm)
        // Unlike the card share, no URI read permission flag is set, since the content travels
        // inline as text.
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareText)
            type = "text/plain"
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享问事结果"))
        // Awarded as soon as the chooser opens, whether or not the user completes a share.
        earnShareAppPoints(context, scope, sharePointsEvent)
    }
}
