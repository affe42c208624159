package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.utils.ShiChenUtils
import com.evvorio.app.presentation.ui.components.BrushStrokeUnderline
import com.evvorio.app.presentation.ui.components.InkCard
import com.evvorio.app.presentation.ui.components.InkCardVariant
import com.evvorio.app.presentation.ui.theme.InkIcons
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

// Card holding the birth date and birth time pickers of one person and, once computed, their chart.
@Composable
private fun PersonSection(
    title: String,
    titleColor: Color,
    selectedDate: LocalDate,
    selectedTime: LocalTime,
    baziChart: BaziChart?,
    onDateClick: () -> Unit,
    onTimeClick: () -> Unit,
) {
    val colors = InkWashTheme.colors

    InkCard(modifier = Modifier.fillMaxWidth(), variant = InkCardVariant.Outlined) {
        Text(text = title, color = titleColor, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            fontFamily = inkKaiFamily, letterSpacing = 2.sp)
        Spacer(modifier = Modifier.height(4.dp))
        // The underline uses the title colour at half opacity, so each person's card keeps its own
        // accent.
        BrushStrokeUnderline(width = 60.dp, color = titleColor.copy(alpha = 0.5f))
        Spacer(modifier = Modifier.height(12.dp))

        // clickable comes before padding in the chain, so taps anywhere inside the border, padding
        // included, open the date picker.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.inkWash.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                .background(colors.inkDense, RoundedCornerShape(2.dp))
                .clickable { onDateClick() }
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Text("出生日期", color = colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
                    Spacer(modifier = Modifier.height(2.dp))
                    // A fixed numeric pattern, so 5 March 1990 shows as "1990-03-05" whatever the
                    // device locale.
                    Text(selectedDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")),
                        color = colors.paperNew, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                }
                Icon(painter = painterResource(InkIcons.calendar), contentDescription = "选择日期", tint = titleColor)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Same modifier order as the date box, so the whole padded area opens the time picker.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, colors.inkWash.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
                .background(colors.inkDense, RoundedCornerShape(2.dp))
                .clickable { onTimeClick() }
                .padding(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
                Column {
                    Text("出生时辰", color = colors.paperWeathered, fontSize = 11.sp, fontFamily = inkKaiFamily)
                    Spacer(modifier = Modifier.height(2.dp))
                    // Only the hour (0–23) is passed to the formatter, so minutes never change the
                    // label. Any two times within the same clock hour, such as 13:05 and 13:55,
                    // show the same text.
                    Text(ShiChenUtils.formatChineseHour(selectedTime.hour), color = colors.paperNew, fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, fontFamily = inkKaiFamily)
                }
                Icon(painter = painterResource(InkIcons.clock), contentDescription = "选择时辰", tint = titleColor)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // This hint is always shown, even after both values are picked and a chart is present.
        Text("点击上方选择出生日期和时辰", color = colors.paperWeathered, fontSize = 11.sp,
            fontFamily = inkKaiFamily, modifier = Modifier.fillMaxWidth().padding(8.dp), textAlign = TextAlign.Center)

        Spacer(modifier = Modifier.height(12.dp))
        // The chart appears only once it is non-null. Before that the card ends in the 12.dp
        // spacer above.
        baziChart?.let { BaziMiniDisplay(it, titleColor) }
    }
}
