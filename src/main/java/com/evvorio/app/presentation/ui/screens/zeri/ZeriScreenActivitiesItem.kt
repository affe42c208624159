/*
 * Renders the day's activities card as one lazy list item, passing the possibly null current
 * result and the calculator through unchanged, then adds a 12 dp gap below it.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evvorio.app.calculation.ZeriCalculator
import com.evvorio.app.domain.model.ZeriResult

/**
 *
 * ZeriScreen.当日活动卡片。
 */
internal class ZeriScreenActivitiesItem(
    private val currentResult: ZeriResult?,
    private val calculator: ZeriCalculator,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ActivitiesCard(result = currentResult, calculator = calculator)
        // The gap separates this card from the list item that follows.
        Spacer(Modifier.height(12.dp))
    }
}
