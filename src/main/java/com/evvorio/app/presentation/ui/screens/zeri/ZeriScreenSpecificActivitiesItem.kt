/*
 * Renders the specific activities section in a lazy list item, using the shared selected date as
 * its base date.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evvorio.app.calculation.ZeriCalculator
import java.time.LocalDate

/**
 *
 * ZeriScreen.具体事项 section。
 */
internal class ZeriScreenSpecificActivitiesItem(
    private val calculator: ZeriCalculator,
    private val selectedDate: MutableState<LocalDate>,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // When the section changes its base date, the new value goes into the shared selectedDate
        // holder, so the other items that read it follow.
        SpecificActivitiesSection(
        calculator = calculator,
        baseDate = selectedDate.value,
        onChangeBaseDate = { selectedDate.value = it }
    )
    }
}
