package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.utils.AsterismMansion
import com.evvorio.app.presentation.ui.components.InkStarGlyph
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

// Horizontally scrolling carousel of mansions.
// It lays out one selectable card per mansion and reports taps through a callback.
@Composable
private fun MansionCarousel(
    mansions: List<AsterismMansion>,
    accentColor: Color,
    onMansionClick: (AsterismMansion) -> Unit,
) {
    val colors = InkWashTheme.colors
    val dimensions = InkWashTheme.dimensions
    // The selection is stored as a list position, not as a mansion, so if the list is reordered or
    // shortened the highlight stays on whatever card now sits at that index. -1 matches no index,
    // so no card is highlighted at first, and plain remember loses the choice on configuration
    // change.
    var selectedIndex by remember { mutableIntStateOf(-1) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // An empty list renders an empty, zero-content row with nothing to scroll.
        mansions.forEachIndexed { index, mansion ->
            val isSelected = index == selectedIndex
            // Each card is fixed at 110dp, and the Row scrolls horizontally, so total width grows
            // with the list. For example, 3 cards take 3 × 110 + 2 × 12 = 354dp. The 16dp side
            // padding leaves 78dp for the text.
            Surface(
                onClick = { selectedIndex = index; onMansionClick(mansion) },
                modifier = Modifier.width(110.dp),
                shape = RoundedCornerShape(dimensions.cardCornerRadius),
                color = Color.White,
                border = BorderStroke(
                    1.dp,
                    if (isSelected)
                        accentColor.copy(alpha = 0.5f)
                    else
                        colors.inkWash.copy(alpha = 0.3f),
                ),
                shadowElevation = if (isSelected) 8.dp else 4.dp
            ) {
                Box(contentAlignment = Alignment.TopStart) {
                    // This 3dp accent bar is the first child of the Box, so the Column below is
                    // drawn over it and the bar only shows above the padded content.
                    if (isSelected) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(3.dp)
                                .align(Alignment.TopCenter)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(accentColor, colors.bronze)
                                    )
                                )
                        )
                    }

                    Column(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        InkStarGlyph(size = 24.dp, color = colors.starGold)

                        Spacer(modifier = Modifier.height(6.dp))

                        Text(
                            text = mansion.name,
                            color = if (isSelected) accentColor else colors.paperNew,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = inkKaiFamily
                        )

                        Spacer(modifier = Modifier.height(4.dp))

                        Text(
                            text = mansion.fullName,
                            color = colors.paperWeathered,
                            fontSize = 11.sp,
                            fontFamily = inkKaiFamily
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = accentColor.copy(alpha = 0.06f)
                        ) {
                            Text(
                                text = mansion.name,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                color = colors.paperWeathered,
                                fontSize = 10.sp,
                                fontFamily = inkKaiFamily
                            )
                        }
                    }
                }
            }
        }
    }
}
