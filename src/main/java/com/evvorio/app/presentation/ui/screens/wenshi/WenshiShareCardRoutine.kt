/*
 * Renders the share card from view model data, sends it through a chooser as a PNG stream, and
 * awards share points; a failed capture shows a toast instead.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import kotlinx.coroutines.CoroutineScope

/**
 * 生成问事卡片并分享，供 [WenshiShareCardAction.perform] 调用。
 */
internal suspend fun wenshiShareCardRoutine(
    activity: Activity?,
    vm: WenshiViewModel,
    context: Context,
    scope: CoroutineScope,
    sharePointsEvent: MutableState<PointsEarnedEvent?>,
    isGeneratingCard: MutableState<Boolean>,
) {
    try {
        // With no activity nothing is captured or shown; the finally block still clears the flag.
        if (activity == null) return
        val shareData = ShareCardData.from(vm)
        val cardUri = captureShareCard(activity, shareData)
        if (cardUri != null) {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, cardUri)
                type = "image/png"
                // Lets the receiving app read the card URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(shareIntent, "分享问事卡片"))
            // Points are awarded once the chooser is started, not after a target is picked.
            earnShareAppPoints(context, scope, sharePointsEvent)
        } else {
            Toast.makeText(context, "生成分享图片失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    } finally {
        isGeneratingCard.value = false
    }
}
