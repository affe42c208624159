package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import kotlinx.coroutines.delay

/** 一柱：柱名、天干对日主的十神、干支（按五行着色）与藏干，延迟 [animationDelay] 毫秒淡入。 */
@Composable
fun PillarWithTenGodCard(
    modifier: Modifier = Modifier,
    pillar: Pillar,
    label: String,
    animationDelay: Int,
    isDayMaster: Boolean,
    dayMaster: Stem,
) {
    val colors = InkWashTheme.colors
    val reveal = remember(pillar) { Animatable(0f) }
    LaunchedEffect(pillar) {
        delay(animationDelay.toLong())
        reveal.animateTo(1f, tween(300))
    }
    // The day stem is the day master itself, so it is named 日主 rather than a ten god.
    val tenGod = if (isDayMaster) "日主" else BaziCalculator().calculateTenGod(pillar.stem, dayMaster).chinese
    Column(
        modifier = modifier
            .alpha(0.3f + 0.7f * reveal.value)
            .padding(horizontal = 3.dp)
            .border(1.dp, if (isDayMaster) colors.cinnabar.copy(alpha = 0.5f) else colors.inkWash, RoundedCornerShape(2.dp))
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, color = colors.paperWeathered, style = MaterialTheme.typography.labelSmall)
        Text(tenGod, color = if (isDayMaster) colors.cinnabar else colors.bronze, style = MaterialTheme.typography.labelSmall)
        Text(pillar.stem.chinese, color = fiveElementColor(pillar.stem.element, colors), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(pillar.branch.chinese, color = fiveElementColor(pillar.branch.element, colors), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(pillar.branch.hiddenStems.joinToString("") { it.chinese }, color = colors.paperWeathered, style = MaterialTheme.typography.labelSmall)
    }
}
