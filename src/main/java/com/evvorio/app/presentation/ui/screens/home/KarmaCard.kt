/*
 * Shows the user's karma summary and today's challenge on an outlined card. refreshKey is the only
 * trigger. The LaunchedEffect keyed on it checks the login, then loads the summary and the
 * challenge on the IO dispatcher. A lifecycle observer bumps refreshKey on each ON_RESUME, which
 * cancels any running load and starts a new one. The displayed text depends on loggedIn and on
 * whether a summary arrived.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.evvorio.app.data.KarmaDailyChallenge
import com.evvorio.app.data.KarmaSummary
import com.evvorio.app.data.TokenManager
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 功德卡：功德净分、连续天数、今日是否已记，与今日挑战；每次回到前台重新拉取。
 * 未登录时只显示入口说明。点卡进入功德簿。
 */
@Composable
fun KarmaCard(onNavigateToKarma: () -> Unit) {
    val context = LocalContext.current
    val colors = InkWashTheme.colors
    var refreshKey by remember { mutableIntStateOf(0) }
    var loggedIn by remember { mutableStateOf(false) }
    var summary by remember { mutableStateOf<KarmaSummary?>(null) }
    var challenge by remember { mutableStateOf<KarmaDailyChallenge?>(null) }

    LaunchedEffect(refreshKey) {
        // The login is checked again on each refresh, so a logout made elsewhere shows once the
        // card resumes.
        loggedIn = withContext(Dispatchers.IO) { TokenManager.isLoggedIn(context) }
        // Karma is per user: without a login there is nothing to ask the server for.
        if (loggedIn) {
            // The summary and the challenge load one after the other. Either may be null, and the
            // card shows whatever arrived.
            summary = withContext(Dispatchers.IO) { loadKarmaCardSummary() }
            challenge = withContext(Dispatchers.IO) { loadKarmaCardChallenge() }
        } else {
            // Clearing both values keeps an earlier user's numbers off the screen after logout.
            summary = null
            challenge = null
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Adding an observer replays lifecycle events up to the current state. If the owner is already
    // resumed, refreshKey goes from 0 to 1 at once and the load runs a second time.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) refreshKey++
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The value returned here is the effect's dispose result, run when the owner changes or
        // the card leaves composition.
        KarmaCardDisposable(lifecycleOwner, observer)
    }

    InkCardOutlined(
        modifier = Modifier.fillMaxWidth(),
        onClick = onNavigateToKarma,
        borderColor = colors.success.copy(alpha = 0.25f),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "功德簿",
                    style = MaterialTheme.typography.titleMedium.copy(fontFamily = inkKaiFamily),
                    fontWeight = FontWeight.Bold,
                    color = colors.paperNew,
                )
                val s = summary
                // A summary with no levelInfo, a net score of 120 and a 3-day streak reads 功德 ·
                // 净功德 120 · 连续 3 天. A null summary while logged in, whether still loading or
                // failed, shows the generic line.
                Text(
                    text = when {
                        !loggedIn -> "日行一善 · 登录后记录功德"
                        s == null -> "日行一善 · 积善成德"
                        else -> "${s.levelInfo?.title ?: "功德"} · 净功德 ${s.netScore} · 连续 ${s.currentStreak} 天"
                    },
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                    color = colors.paperWeathered,
                )
            }
            if (loggedIn) {
                // A null summary or a null dailyWisdom counts as not recorded.
                val recorded = summary?.dailyWisdom?.todayRecorded == true
                // The marker's draw lambda is rebuilt only when the recorded state or the theme
                // colours change.
                val marker = remember(recorded, colors) { KarmaCardDayMarker(recorded, colors) }
                Canvas(Modifier.size(10.dp), onDraw = marker)
                Spacer(Modifier.width(6.dp))
                Text(
                    text = if (recorded) "今日已记" else "今日未记",
                    style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                    color = if (recorded) colors.success else colors.paperFaded,
                )
            }
        }
        challenge?.let { c ->
            Spacer(Modifier.height(8.dp))
            // An open challenge shows base plus bonus points, so 5 and 3 show +8. A completed one
            // shows a done note in the success colour instead.
            Text(
                text = "今日挑战：${c.actionName}" + if (c.completed) " · 已完成" else " · +${c.basePoints + c.bonusPoints}",
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = if (c.completed) colors.success else colors.bronze,
            )
        }
    }
}
