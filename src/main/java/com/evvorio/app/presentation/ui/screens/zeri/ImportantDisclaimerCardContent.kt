/*
 * Lays out three fixed disclaimer items in a full-width column, each a title and body passed with
 * the shared colors to DisclaimerItem. The AnimatedVisibilityScope receiver means it can only be
 * called inside an animated-visibility content block.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 重要说明卡片展开后的内容。
 */
@Composable
internal fun AnimatedVisibilityScope.ImportantDisclaimerCardContent(colors: InkWashColors) {
    // Fills the width so item text wraps at the card edge.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A larger 10dp lead gap sets the items off from the content above; the gaps between items
        // are 8dp.
        Spacer(Modifier.height(10.dp))
        DisclaimerItem(
            "流派差异与矛盾",
            "不同时期、地域、师承的择日体系常有冲突。同一日期在《协纪辨方书》中为吉，在某些地方通书中可能为凶。古代择吉本就“重经验、轻统一”。",
            colors
        )
        Spacer(Modifier.height(8.dp))
        DisclaimerItem(
            "非现代科学计算",
            "择日本质是符号化时间分类系统，依赖口诀、查表与经验判断，无实证科学验证。其价值在于文化传承、心理安定与传统节律顺应。",
            colors
        )
        Spacer(Modifier.height(8.dp))
        DisclaimerItem(
            "现代应用建议",
            "可作传统文化参考或民俗仪式辅助，但重大决策（医疗、工程、投资等）应以科学规划、现实条件与个人意愿为主。若用于文化研究或非遗保护，建议参考《中国择吉文化史》《钦定协纪辨方书》点校本等学术资料。",
            colors
        )
    }
}
