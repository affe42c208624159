package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
private fun PersonPillarColumn(
    label: String, yearPillar: String, monthPillar: String,
    dayPillar: String, hourPillar: String, dayMasterElement: String?,
    yearNaYin: String?, accentColor: Color
) {
    val colors = InkWashTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // Person label
        Text(label, color = accentColor, fontSize = 13.sp,
            fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily, letterSpacing = 1.sp)
        Spacer(Modifier.height(6.dp))

        // Four pillars
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            PillarLabel("年", yearPillar, accentColor, highlighted = false)
            PillarLabel("月", monthPillar, accentColor, highlighted = false)
            // Only the day pillar is highlighted, which ties it to the day-master line below.
            // Order stays year, month, day, hour from left to right.
            PillarLabel("日", dayPillar, accentColor, highlighted = true)
            PillarLabel("时", hourPillar, accentColor, highlighted = false)
        }
        // Each info line below is left out entirely when its value is null, so columns for two
        // people can differ in height.
        Spacer(Modifier.height(4.dp))

        // Day master + NaYin
        if (dayMasterElement != null) {
            Text("日主: $dayMasterElement", color = colors.paperWeathered,
                fontSize = 11.sp, fontFamily = inkKaiFamily)
        }
        if (yearNaYin != null) {
            Text("纳音: $yearNaYin", color = colors.paperWeathered,
                fontSize = 11.sp, fontFamily = inkKaiFamily)
        }
    }
}

@Composable
private fun PillarLabel(label: String, pillar: String?, accentColor: Color, highlighted: Boolean) {
    val colors = InkWashTheme.colors
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            label,
            color = if (highlighted) accentColor else colors.paperWeathered,
            fontSize = 11.sp,
            fontWeight = if (highlighted) FontWeight.Bold else FontWeight.Normal,
            fontFamily = inkKaiFamily
        )
        // Only an exactly two-character pillar is split, e.g. "甲子" shows "甲" above "子". Any other
        // length is shown whole on one line.
        if (pillar != null && pillar.length == 2) {
            // Gan (heavenly stem) top
            Text(
                text = pillar[0].toString(),
                color = colors.paperNew,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = inkKaiFamily
            )
            // Zhi (earthly branch) bottom
            Text(
                text = pillar[1].toString(),
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily
            )
        } else {
            // A null pillar shows "-" so the column keeps a value row.
            Text(
                pillar ?: "-",
                color = colors.paperAged,
                fontSize = 13.sp,
                fontFamily = inkKaiFamily
            )
        }
        // The dot under the label marks the single highlighted pillar. Non-highlighted pillars get
        // neither the spacer nor the dot.
        if (highlighted) {
            Spacer(Modifier.height(2.dp))
            Box(Modifier.size(3.dp).background(accentColor, CircleShape))
        }
    }
}
