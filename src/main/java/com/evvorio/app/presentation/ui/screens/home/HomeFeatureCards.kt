/*
 * Builds the entry cards of the home feature area. BaziFeatureCard is the main card, with a
 * remembered icon, a title and two text lines. FeatureEntryCard is a generic outlined card with an
 * icon slot, a title and a subtitle. QuestionFortuneCards places two FeatureEntryCards side by
 * side, each with a trigram icon and its own navigation callback. Each card is clickable as a
 * whole through InkCardOutlined's onClick.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.components.InkCardOutlined
import com.evvorio.app.presentation.ui.components.Trigram
import com.evvorio.app.presentation.ui.components.TrigramDecoration
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 命盘征象入口：首页功能区的主卡，八卦徽标 + 标题 + 说明，点按进入八字排盘。
 */
@Composable
fun BaziFeatureCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = InkWashTheme.colors
    // The icon is built from the theme colours and rebuilt only when those colours change, not on
    // every recomposition.
    val icon = remember(colors) { BaziFeatureCardIcon(colors) }
    InkCardOutlined(
        modifier = modifier,
        onClick = onClick,
        borderColor = colors.cinnabar.copy(alpha = 0.3f),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The icon, the title and two text lines are stacked left-aligned with 8dp gaps
            // between them.
            icon()
            Text(
                text = "八字命盘",
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = inkKaiFamily),
                fontWeight = FontWeight.Bold,
                color = colors.paperNew,
            )
            Text(
                text = "四柱排盘 · 命理征象",
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = inkKaiFamily),
                color = colors.paperWeathered,
            )
            Text(
                text = "十神 · 大运 · 神煞",
                style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
                color = colors.cinnabar.copy(alpha = 0.8f),
            )
        }
    }
}

/**
 * 功能入口小卡：线描图标在上，标题与一行说明在下，整卡可点。
 */
@Composable
fun FeatureEntryCard(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: @Composable () -> Unit,
) {
    val colors = InkWashTheme.colors
    // The content goes straight into InkCardOutlined, and only a 6dp spacer separates the icon
    // from the title.
    InkCardOutlined(modifier = modifier, onClick = onClick) {
        icon()
        Spacer(modifier = Modifier.height(6.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(fontFamily = inkKaiFamily),
            fontWeight = FontWeight.Bold,
            color = colors.paperNew,
        )
        Text(
            text = subtitle,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = inkKaiFamily),
            color = colors.paperWeathered,
        )
    }
}

/**
 * 灵签与蓍草问卦两张并排入口卡。
 */
@Composable
fun QuestionFortuneCards(
    onNavigateToStoryFortune: () -> Unit,
    onNavigateToQuestionFortune: () -> Unit,
) {
    val colors = InkWashTheme.colors
    // IntrinsicSize.Min gives the row the height of the taller card, and each card's fillMaxHeight
    // stretches it to that height. Both cards therefore match even when their texts differ in
    // length, and weight(1f) splits the width equally around cardGap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(InkWashTheme.dimensions.cardGap),
    ) {
        // The lingqian entry uses the XUN trigram in bronze and opens the story fortune route.
        FeatureEntryCard(
            title = "灵签问事", subtitle = "诚心一抽 · 签文解惑",
            onClick = onNavigateToStoryFortune,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            icon = { TrigramDecoration(trigram = Trigram.XUN, color = colors.bronze, lineWidth = 24.dp) },
        )
        // The yarrow entry uses the KAN trigram in the info colour and opens the question fortune
        // route.
        FeatureEntryCard(
            title = "蓍草问卦", subtitle = "心有所问 · 六爻断事",
            onClick = onNavigateToQuestionFortune,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            icon = { TrigramDecoration(trigram = Trigram.KAN, color = colors.info, lineWidth = 24.dp) },
        )
    }
}
