package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evvorio.app.presentation.ui.theme.InkWashTheme
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/** 详情面板：印章字与标题起首，其下为内容。 */
@Composable
internal fun LqDetailPanelContainer(
    title: String,
    glyph: String,
    accentColor: Color,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = InkWashTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .border(1.dp, colors.inkWash.copy(alpha = 0.4f), RoundedCornerShape(2.dp))
            .padding(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(26.dp).border(1.dp, accentColor.copy(alpha = 0.6f), RoundedCornerShape(2.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(glyph, color = accentColor, fontFamily = inkKaiFamily, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.width(10.dp))
            Text(title, color = colors.paperNew, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        Spacer(Modifier.height(12.dp))
        content()
    }
}
