/*
 * Shows a Liuren chart for the moment the screen is opened, laid out as one scrolling column. The
 * top row holds the back button and the title. Three outlined cards follow: the month and day
 * stem-branch pillars, the chart's six lines with the main palace picked out, and the
 * interpretation text. A primary button at the end hands control to onWenshi. Every card reads the
 * same remembered chart object, so all of them describe one casting, and PillarText draws each
 * pillar in the same style.
 */
package com.evvorio.app.presentation.ui.screens.liuren

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.presentation.ui.components.InkButton
import com.evvorio.app.presentation.ui.components.InkButtonVariant
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * 六壬页面：以当前时刻起课（本地 LiurenCalculator），列出月日干支、六线与主宫断语；
 * "问事"把用户带到问事页继续追问。
 */
@Composable
fun LiurenScreen(
    onBack: () -> Unit,
    onWenshi: () -> Unit = LiurenScreenEmptyAction
) {
    // The theme colours are read once here and reused as the tint for every text and icon below.
    val colors = InkWashTheme.colors
    // Charted once when the screen opens; reopening the screen charts the new present moment.
    val chart = remember { calculateLiurenChart() }

    // The scroll modifier wraps the whole column, so a long interpretation pushes the button
    // further down instead of being clipped. The horizontal padding comes after the scroll
    // modifier, so it applies inside the scrolling area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = InkWashTheme.dimensions.screenPadding)
    ) {
        Spacer(Modifier.height(16.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The button keeps a 48 dp touch target while its glyph is only 20 dp, so the tap area
            // is larger than the visible arrow.
            IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                Icon(
                    painter = painterResource(InkIcons.arrowBack),
                    contentDescription = "返回",
                    modifier = Modifier.size(20.dp),
                    tint = colors.paperNew
                )
            }
            Spacer(Modifier.width(4.dp))
            Text(
                text = "六壬",
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold,
                    fontFamily = inkKaiFamily,
                    letterSpacing = 2.sp
                ),
                color = colors.bronze
            )
        }
        // This gap separates the title row from the first card. The cards below are spaced 12 dp
        // apart.
        Spacer(Modifier.height(16.dp))

        InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
            Text("此刻起课", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Spacer(Modifier.height(8.dp))
            // SpaceEvenly spreads the two pillars evenly across the card width, and each pillar
            // centres its own label over its value.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // A pillar's text is the stem's chinese string followed directly by the branch's,
                // with no separator between them.
                PillarText("月", chart.monthStem.chinese + chart.monthBranch.chinese)
                PillarText("日", chart.dayStem.chinese + chart.dayBranch.chinese)
            }
        }
        Spacer(Modifier.height(12.dp))

        InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
            Text("六线", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Spacer(Modifier.height(8.dp))
            // The highlight test compares the loop index, which counts from 0, against mainPalace.
            // The label uses line.position. With mainPalace 0, the first row is drawn bold and
            // cinnabar whatever its position reads. If mainPalace falls outside 0 until
            // sixLines.size, every row stays plain.
            chart.sixLines.forEachIndexed { index, line ->
                // The main palace is an index into sixLines; its line is drawn in cinnabar.
                val isMain = index == chart.mainPalace
                Text(
                    text = "第${line.position}线  ${line.description}",
                    color = if (isMain) colors.cinnabar else colors.paperNew,
                    fontWeight = if (isMain) FontWeight.Bold else FontWeight.Normal,
                    fontSize = 14.sp,
                    fontFamily = inkKaiFamily,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
            }
        }
        Spacer(Modifier.height(12.dp))

        InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
            Text("断语", color = colors.paperAged, fontSize = 13.sp, fontFamily = inkKaiFamily)
            Spacer(Modifier.height(8.dp))
            // The interpretation is a single Text block that wraps freely. Its 22 sp line height
            // at a 14 sp font size leaves loose spacing between wrapped lines.
            Text(
                text = chart.interpretation,
                color = colors.paperNew,
                fontSize = 14.sp,
                fontFamily = inkKaiFamily,
                lineHeight = 22.sp
            )
        }
        Spacer(Modifier.height(20.dp))

        // The button calls onWenshi directly. When the caller passes nothing, that parameter falls
        // back to LiurenScreenEmptyAction.
        InkButton(
            text = "问事：就此课追问",
            onClick = onWenshi,
            modifier = Modifier.fillMaxWidth(),
            variant = InkButtonVariant.Primary
        )
        // This trailing gap keeps the button clear of the bottom edge when the column is scrolled
        // all the way down.
        Spacer(Modifier.height(32.dp))
    }
}

/** One pillar: its label above the stem-branch pair. */
@Composable
private fun PillarText(label: String, ganzhi: String) {
    val colors = InkWashTheme.colors
    // The label sits above the value, and both are centred horizontally within the pillar.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The label uses a smaller 12 sp weathered tint, so the 22 sp bold bronze pair below it
        // stands out.
        Text(label, color = colors.paperWeathered, fontSize = 12.sp, fontFamily = inkKaiFamily)
        Text(
            ganzhi,
            color = colors.bronze,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )
    }
}
