/*
 * Hosts a divination tab whose content switches between three sub-screens through a pill-shaped
 * segmented control. DivinationScreen holds two pieces of state: the selected segment index, and a
 * counter that rises each time the bus reports tab 1 reselected. The index decides which single
 * sub-screen is composed, and the counter is passed to all three screens. SegmentItem draws one
 * pill, animating its background and text colors as selection changes, and reports taps back so
 * the parent can update the index.
 */
package com.evvorio.app.presentation.ui.screens.divination

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.navigation.TabReselectBus
import com.evvorio.app.presentation.ui.screens.questionfortune.QuestionFortuneScreen
import com.evvorio.app.presentation.ui.screens.storyfortune.StoryFortuneScreen
import com.evvorio.app.presentation.ui.screens.wenshi.WenshiScreen
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 占卜主 Tab：三个子功能（问事 / 故事问卦 / 易断抽签）分段切换。
 *
 * 切换方式：顶部 segmented control，默认落到"问事"。
 *
 * 导航回调透传给子屏幕，子屏幕内部按需使用。
 *
 * Tab 重选：订阅 TabReselectBus，重选 tab=1 时累加 reselectSignal，并传给当前子屏。
 */
@Composable
fun DivinationScreen(
    onNavigateToBazi: () -> Unit = {},
    onNavigateBack: () -> Unit = {},
    onNavigateToHome: () -> Unit = onNavigateBack,
    onNavigateToLogin: () -> Unit = {},
    onNavigateToChat: (String) -> Unit = {},
    onNavigateToHistory: () -> Unit = {},
    onNavigateToZeri: () -> Unit = {}
) {
    val colors = InkWashTheme.colors
    // Uses remember rather than a saved state, so the index starts again at 0 whenever this screen
    // leaves composition or the activity is recreated.
    var selectedSegment by remember { mutableStateOf(0) }
    // 累加型信号:每收到一次 tab=1 的重选 +1，传给 wenshi/story/question 三个子屏。
    var reselectSignal by remember { mutableIntStateOf(0) }
    // The Unit key starts this collector once, when the screen enters composition. It runs until
    // the screen leaves composition, so reselect events arriving while the screen is not shown are
    // not counted.
    LaunchedEffect(Unit) {
        TabReselectBus.events.collect { tab ->
            if (tab == 1) {
                // The exact value carries no meaning; receivers only need to see it change. For
                // example, going from 2 to 3 is a new reselect.
                reselectSignal++
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(16.dp))

        // 分段控制
        Row(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .border(1.dp, colors.inkWash.copy(alpha = 0.3f), RoundedCornerShape(18.dp))
                .background(colors.inkDense, RoundedCornerShape(18.dp))
                .padding(2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The indexes 0, 1 and 2 must match the branches of the when below, or a pill would
            // select the wrong screen or an empty area.
            SegmentItem(label = "问事", selected = selectedSegment == 0, onClick = { selectedSegment = 0 })
            SegmentItem(label = "故事问卦", selected = selectedSegment == 1, onClick = { selectedSegment = 1 })
            SegmentItem(label = "易断抽签", selected = selectedSegment == 2, onClick = { selectedSegment = 2 })
        }

        Spacer(modifier = Modifier.height(8.dp))

        // 子屏幕渲染区
        Box(modifier = Modifier.fillMaxSize()) {
            // Only the selected branch is in composition. Switching segment drops the previous
            // sub-screen, so anything it held with remember starts fresh when it is shown again.
            when (selectedSegment) {
                0 -> WenshiScreen(
                    onNavigateToBazi = onNavigateToBazi,
                    onNavigateToChat = onNavigateToChat,
                    onNavigateToLogin = onNavigateToLogin,
                    onNavigateToHistory = onNavigateToHistory,
                    onNavigateToZeri = onNavigateToZeri,
                    reselectSignal = reselectSignal
                )
                1 -> StoryFortuneScreen(
                    onNavigateBack = onNavigateBack,
                    onNavigateToLogin = onNavigateToLogin,
                    onNavigateToHome = onNavigateToHome,
                    onNavigateToHistory = onNavigateToHistory,
                    reselectSignal = reselectSignal
                )
                2 -> QuestionFortuneScreen(
                    onNavigateBack = onNavigateBack,
                    onNavigateToLogin = onNavigateToLogin,
                    onNavigateToChat = onNavigateToChat,
                    reselectSignal = reselectSignal
                )
            }
        }
    }
}

@Composable
private fun SegmentItem(
    label: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val colors = InkWashTheme.colors
    // The unselected target is inkDense at zero alpha, so the row's own inkDense background shows
    // through. Fading between these colors changes opacity, plus the hue toward inkLight, over 200
    // ms.
    val segBg by animateColorAsState(
        targetValue = if (selected) colors.inkLight else colors.inkDense.copy(alpha = 0f),
        animationSpec = tween(200),
        label = "segBg"
    )
    // Text fades between paperNew and paperAged over the same 200 ms as the background, so the two
    // colors change in step.
    val segText by animateColorAsState(
        targetValue = if (selected) colors.paperNew else colors.paperAged,
        animationSpec = tween(200),
        label = "segText"
    )
    // clip comes before clickable, so the touch ripple stays inside the rounded pill. padding
    // comes after clickable, so the horizontal padding is also part of the tap area.
    Box(
        modifier = Modifier
            .height(36.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(segBg, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = segText,
            fontFamily = inkKaiFamily,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
