/*
 * Renders the home screen's ink-wash footer as one centered, full-width column, top to bottom: a
 * seal-style divider, a two-row wave, the brand and version label, the slogan, a two-layer
 * mountain mist and the Qian trigram. Fixed spacers (20, 8, 4, 16 and 8 dp) set the vertical
 * rhythm. Colors come from the theme's ink palette, and both texts use the Kai font family.
 */
package com.evvorio.app.presentation.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.evvorio.app.R
import com.evvorio.app.presentation.ui.components.InkDivider
import com.evvorio.app.presentation.ui.components.InkDividerStyle
import com.evvorio.app.presentation.ui.components.MountainMistDecoration
import com.evvorio.app.presentation.ui.components.Trigram
import com.evvorio.app.presentation.ui.components.TrigramDecoration
import com.evvorio.app.presentation.ui.components.WaveDecoration
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 首页页脚水墨点缀：
 * - 细淡水墨分割
 * - 底部云纹水波 + 山形淡影
 * - 品牌「知几」+ 版本号 + slogan
 * - 线条卦乾卦收束
 */
@Composable
fun HomeFooter(
    modifier: Modifier = Modifier,
) {
    // Read once so that every ornament and text below draws from the same theme palette.
    val colors = InkWashTheme.colors
    // The caller's modifier is applied first and fillMaxWidth after it, so children center against
    // the full available width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InkDivider(style = InkDividerStyle.SealDivider)
        Spacer(modifier = Modifier.height(20.dp))

        WaveDecoration(
            size = 24.dp,
            color = colors.inkMist,
            waveRows = 2,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The brand and version are a literal string, so this line does not change with locale.
        Text(
            text = "知几 · v1.0.0",
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperFaded,
            fontFamily = inkKaiFamily,
        )

        Spacer(modifier = Modifier.height(4.dp))

        // The slogan comes from string resources, so it follows the app's locale.
        Text(
            text = stringResource(R.string.slogan),
            style = MaterialTheme.typography.labelSmall,
            color = colors.paperGhost,
            fontFamily = inkKaiFamily,
        )

        Spacer(modifier = Modifier.height(16.dp))

        MountainMistDecoration(
            size = 48.dp,
            color = colors.inkMist,
            layers = 2,
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The Qian trigram closes the footer.
        TrigramDecoration(
            trigram = Trigram.QIAN,
            color = colors.inkMist,
            lineWidth = 24.dp,
        )
    }
}
