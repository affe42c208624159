package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.Branch
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * Shows the four pillars left to right in year, month, day, hour order. baseColor becomes the
 * accent of the highlighted pillar.
 */
@Composable
private fun BaziMiniDisplay(
    chart: BaziChart,
    baseColor: Color
) {
    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            MiniPillarItem("年", chart.yearPillar.stem, chart.yearPillar.branch, false, baseColor)
            MiniPillarItem("月", chart.monthPillar.stem, chart.monthPillar.branch, false, baseColor)
            // Only the day pillar is passed true, so it alone gets the accent label and the dot.
            MiniPillarItem("日", chart.dayPillar.stem, chart.dayPillar.branch, true, baseColor)
            MiniPillarItem("时", chart.hourPillar.stem, chart.hourPillar.branch, false, baseColor)
        }
    }
}

@Composable
private fun MiniPillarItem(
    label: String,
    stem: Stem,
    branch: Branch,
    highlighted: Boolean,
    accentColor: Color = InkWashTheme.colors.cinnabar
) {
    val colors = InkWashTheme.colors
    // With no else branch, a new Element entry stops this from compiling until it is given a
    // color.
    val stemColor = when (stem.element) {
        Element.WOOD -> colors.elementWood
        Element.FIRE -> colors.elementFire
        Element.EARTH -> colors.elementEarth
        Element.METAL -> colors.elementMetal
        Element.WATER -> colors.elementWater
    }
    // The branch is colored by its own element, so it can differ from the stem above it.
    val branchColor = when (branch.element) {
        Element.WOOD -> colors.elementWood
        Element.FIRE -> colors.elementFire
        Element.EARTH -> colors.elementEarth
        Element.METAL -> colors.elementMetal
        Element.WATER -> colors.elementWater
    }

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The highlighted label is bold in the accent color. Others stay normal weight in
        // paperWeathered.
        Text(
            text = label,
            color = if (highlighted) accentColor else colors.paperWeathered,
            fontSize = 11.sp,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
            fontFamily = inkKaiFamily,
            letterSpacing = 1.sp
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stem.type.chinese,
            color = stemColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )

        Spacer(modifier = Modifier.height(2.dp))

        Text(
            text = branch.type.chinese,
            color = branchColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily
        )

        // Small dot marking the highlighted pillar
        if (highlighted) {
            // The dot adds 7dp only to the highlighted column. Row aligns children to the top by
            // default, so labels and characters still line up across columns.
            Spacer(modifier = Modifier.height(3.dp))
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .background(accentColor, CircleShape)
            )
        }
    }
}
