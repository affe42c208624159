/*
 * Renders the personal date selection section for a lazy list item, passing the selected date and
 * forwarding the profile navigation callback.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.time.LocalDate

/**
 *
 * 个人日期选择 section。
 */
internal class ZeriScreenPersonalDateItem(
    private val onNavigateToProfile: () -> Unit,
    private val selectedDate: MutableState<LocalDate>,
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only the value is passed, with no setter, so this section cannot change the shared
        // selection.
        PersonalDateSelectionSection(
        selectedDate = selectedDate.value,
        onNavigateToProfile = onNavigateToProfile
    )
    }
}
