package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.Yinyang
import com.evvorio.app.presentation.ui.theme.InkWashTheme

/** 日主卡片：日干及其阴阳五行。 */
@Composable
fun DayMasterCard(dayMaster: Stem) {
    val colors = InkWashTheme.colors
    val yinyang = if (dayMaster.yinyang == Yinyang.YANG) "阳" else "阴"
    LqDetailPanelContainer("日主", dayMaster.chinese, fiveElementColor(dayMaster.element, colors)) {
        Text(
            "日主${dayMaster.chinese}，${yinyang}${dayMaster.element.chinese}",
            color = colors.paperNew,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
