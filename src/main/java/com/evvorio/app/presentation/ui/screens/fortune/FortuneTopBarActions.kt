/*
 * Adds the fortune screen's two text buttons to the right of the top bar. The refresh button
 * appears only when a profile is loaded and no fetch is running, and it asks the view model to
 * fetch the analysis again with force set. The share button appears once a result exists and
 * passes that result, the activity, the scope and both shared state holders to shareFortune. Each
 * button turns disabled and dims its label to 40% alpha while its own work is running.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.FortuneAnalysisData
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.evvorio.app.presentation.ui.theme.InkWashColors

import kotlinx.coroutines.CoroutineScope

// ==================== 顶栏操作 ====================

/**
 * 顶栏右侧操作
 */
@Composable
internal fun RowScope.FortuneTopBarActions(
    userProfile: UserProfile?,
    isFetching: Boolean,
    viewModel: FortuneViewModel,
    fortuneResult: FortuneAnalysisData?,
    context: Context,
    inkColors: InkWashColors,
    activity: Activity?,
    scope: CoroutineScope,
    isSharing: MutableState<Boolean>,
    shareFortunePointsEvent: MutableState<PointsEarnedEvent?>
) {
    // 刷新按钮
    if (userProfile != null && !isFetching) {
        // This is read once per composition, so the enabled flag and the label alpha below always
        // agree, and no forced fetch can be started during a silent refresh.
        val silentRefreshing = viewModel.isSilentRefreshing
        IconButton(
            onClick = {
                viewModel.fetchFortuneAnalysis(userProfile, context, force = true)
            },
            enabled = !silentRefreshing
        ) {
            Text(
                text = "新",
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = inkColors.paperAged.copy(alpha = if (silentRefreshing) 0.4f else 1.0f)
            )
        }
    }

    // 分享按钮
    fortuneResult?.let {
        // The same isSharing state is passed to shareFortune as isSharingState, and the button
        // stays disabled while it is true. userProfile may still be null here and is passed on
        // unchanged.
        IconButton(
            onClick = {
                shareFortune(
                    result = it,
                    activity = activity,
                    scope = scope,
                    isSharingState = isSharing,
                    profile = userProfile,
                    context = context,
                    shareFortunePointsEvent = shareFortunePointsEvent
                )
            },
            enabled = !isSharing.value
        ) {
            Text(
                text = "享",
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Bold
                ),
                color = inkColors.paperNew.copy(alpha = if (isSharing.value) 0.4f else 1.0f)
            )
        }
    }
}
