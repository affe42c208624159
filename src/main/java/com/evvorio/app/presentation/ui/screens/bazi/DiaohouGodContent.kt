/*
 * Shows the diaohou useful gods as up to three role-labelled badges side by side, then the
 * principle text in an interpretation box tinted with the climate colour. Each part appears only
 * when its text is non-blank.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evvorio.app.domain.model.DiaoHouGod

/**
 * 调候用神：用神徽章行与取用原理
 */
@Composable
internal fun ColumnScope.DiaohouGodContent(
    god: DiaoHouGod,
    climateColorVal: Color
) {
    // 元素徽章行
    data class GodItem(val role: String, val name: String, val element: String?)
    // Null or blank gods are dropped, and the auxiliary god is also dropped when it is "无". A
    // blank auxiliary element becomes null, while primary and secondary elements pass through as
    // given.
    val items = listOfNotNull(
        god.primaryGod?.takeIf { it.isNotBlank() }?.let { GodItem("主用神", it, god.primaryGodElement) },
        god.secondaryGod?.takeIf { it.isNotBlank() }?.let { GodItem("次用神", it, god.secondaryGodElement) },
        god.auxiliaryGod?.takeIf { it.isNotBlank() && it != "无" }?.let { GodItem("辅用神", it, god.auxiliaryGodElement?.takeIf { e -> e.isNotBlank() }) }
    )

    if (items.isNotEmpty()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Several badges share the row width equally by weight, while a single badge keeps its
            // natural width.
            items.forEach { item ->
                DiaoHouGodChip(
                    item.role, item.name, item.element,
                    if (items.size == 1) Modifier else Modifier.weight(1f)
                )
            }
        }
    }

    god.principle?.let { principle ->
        if (principle.isNotBlank()) {
            // The spacer sits inside the blank check, so no gap appears when there is no
            // principle.
            Spacer(modifier = Modifier.height(12.dp))
            LqInterpretationBox(principle, climateColorVal)
        }
    }
}
