/*
 * Closes the share dialog, then, if both a summary and an activity are present, builds a share
 * card image from the summary on the given coroutine scope and opens a system chooser to send it
 * as a PNG. The generating flag brackets that coroutine so the screen can show progress. A
 * successful launch also requests share points through earnShareAppPoints, and a null image URI
 * shows a toast instead.
 */
package com.evvorio.app.presentation.ui.screens.karma

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** [KarmaScreen] 中生成并分享积善卡片图片的点击动作对象。 */
internal class ShareKarmaCardClick(
    private val summary: KarmaSummary?,
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val showShareDialogState: MutableState<Boolean>,
    private val isGeneratingCardState: MutableState<Boolean>,
    private val context: Context,
    private val sharePointsEventState: MutableState<PointsEarnedEvent?>
) : () -> Unit {
    override fun invoke() {
        // The dialog is hidden first, even when the share is then skipped for missing data.
        showShareDialogState.value = false
        val currentSummary = summary
        val currentActivity = activity
        // With a null summary or activity nothing else happens: no flag change, no coroutine and
        // no toast.
        if (currentSummary != null && currentActivity != null) {
            isGeneratingCardState.value = true
            scope.launch {
            try {
                val uri = captureKarmaShareCard(
                    activity = currentActivity,
                    data = KarmaShareCardData.from(currentSummary)
                )
                if (uri != null) {
                    Intent(Intent.ACTION_SEND).apply {
                        putExtra(Intent.EXTRA_STREAM, uri)
                        type = "image/png"
                        // The receiving app needs temporary read permission to open the image URI.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }.also { intent ->
                        context.startActivity(Intent.createChooser(intent, "分享积善卡片"))
                        // Points are requested as soon as the chooser is started, not after the
                        // user picks a target.
                        earnShareAppPoints(
                            context = context,
                            scope = scope,
                            eventState = sharePointsEventState
                        )
                    }
                } else {
                    Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Reset in finally so the flag clears even if capture or startActivity throws.
                isGeneratingCardState.value = false
            }
        }
        }
    }
}
