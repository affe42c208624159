package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.SiXiang
import com.evvorio.app.presentation.ui.screens.home.SiXiangIcon
import com.evvorio.app.presentation.ui.screens.home.getSiXiangColor
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

@Composable
private fun SiXiangTabRow(selected: SiXiang, onSelected: (SiXiang) -> Unit) {
    val colors = InkWashTheme.colors
    // The row scrolls sideways so the chips keep their full width on narrow screens instead of
    // being squeezed.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips follow the declaration order of SiXiang.entries, so a new entry gets a chip here
        // with no other change.
        SiXiang.entries.forEach { xiang ->
            val isSelected = xiang == selected
            val xiangColor = getSiXiangColor(xiang, colors)
            val shape = RoundedCornerShape(14.dp)
            // A selected chip takes a faint wash of its own colour (alpha 0.12), while unselected
            // chips share one neutral fill.
            val background = if (isSelected) xiangColor.copy(alpha = 0.12f) else colors.inkLight
            val border = BorderStroke(
                1.dp,
                if (isSelected) xiangColor.copy(alpha = 0.5f) else colors.inkWash.copy(alpha = 0.3f),
            )
            // Clicking only reports the chip through onSelected and never changes its own look.
            // The highlight follows `selected`, so the caller must pass the new value back for it
            // to move.
            Surface(
                onClick = { onSelected(xiang) },
                shape = shape,
                color = background,
                border = border,
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SiXiangIcon(
                        xiang,
                        18.dp,
                        if (isSelected) xiangColor else colors.paperWeathered,
                        false,
                    )
                    Column {
                        Text(
                            text = xiang.displayName,
                            color = if (isSelected) xiangColor else colors.paperWeathered,
                            fontSize = 13.sp,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            fontFamily = inkKaiFamily,
                        )
                        // The direction line stays dimmer than the name in both states (alpha 0.7
                        // or 0.6).
                        Text(
                            text = xiang.direction,
                            color = if (isSelected) xiangColor.copy(alpha = 0.7f) else colors.paperWeathered.copy(alpha = 0.6f),
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily,
                        )
                    }
                }
            }
        }
    }
}
