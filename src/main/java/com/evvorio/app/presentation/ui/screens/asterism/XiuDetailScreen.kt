package com.evvorio.app.presentation.ui.screens.asterism

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evvorio.app.data.XiuContentApiService
import com.evvorio.app.domain.model.XiuContentBlock
import com.evvorio.app.domain.model.XiuDetailData
import com.evvorio.app.presentation.ui.theme.InkDimensions
import com.evvorio.app.presentation.ui.theme.InkWashColors
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The result callback posts the loaded data back to the UI state on the main thread.
private suspend fun CoroutineScope.loadXiuDetail(
    xiuName: String,
    setData: (XiuDetailData?) -> Unit,
    setError: (Boolean) -> Unit,
    setLoading: (Boolean) -> Unit
) {
    // A null result counts as failure: error becomes true, and loading is cleared in both cases.
    XiuContentApiService.getXiuDetail(xiuName) { data ->
        launch(Dispatchers.Main) { setData(data); setError(data == null); setLoading(false) }
    }
}

@Composable
private fun ColumnScope.XiuTabCard(colors: InkWashColors, dims: InkDimensions, selected: Boolean, label: String) {
    // Selected tabs get a faint bronze fill with a stronger bronze border; unselected tabs stay
    // transparent with a dim ink border.
    Surface(
        shape = RoundedCornerShape(dims.cardCornerRadius),
        color = if (selected) colors.bronze.copy(alpha = 0.12f) else Color.Transparent,
        border = BorderStroke(1.dp, if (selected) colors.bronze.copy(alpha = 0.4f) else colors.inkWash.copy(alpha = 0.3f))
    ) {
        // Bold weight and bronze text mark the selected tab; others use normal weight and
        // weathered paper color.
        Text(text = label, fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
            color = if (selected) colors.bronze else colors.paperWeathered, fontFamily = inkKaiFamily, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp))
    }
}

@Composable
private fun ColumnScope.XiuBlockContent(colors: InkWashColors, block: XiuContentBlock) {
    Text(text = block.body, fontSize = 13.sp, color = colors.paperAged, fontFamily = inkKaiFamily, lineHeight = 22.sp)
    // Null and empty sourceRef both skip the spacer and the attribution line, so the body then
    // stands alone.
    if (!block.sourceRef.isNullOrEmpty()) {
        Spacer(Modifier.height(12.dp))
        // The reference is shown after a dash, e.g. "— " followed by sourceRef.
        Text(text = "— ${block.sourceRef}", fontSize = 11.sp, color = colors.paperWeathered, fontFamily = inkKaiFamily)
    }
}
