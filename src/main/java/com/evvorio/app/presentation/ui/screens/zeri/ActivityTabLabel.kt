/*
 * Draws a tab title from the activity's Chinese name in the ink Kai font, bold only when the
 * shared selected index matches this tab's index.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight
import com.evvorio.app.calculation.ActivityType
import com.evvorio.app.presentation.ui.theme.inkKaiFamily

/**
 * The label reads selectedTabIndex.value while composing, so changing it recomposes the label;
 * setting it to 2 bolds only the tab passed index 2.
 */
@Composable
internal fun ActivityTabLabel(
    activity: ActivityType,
    index: Int,
    selectedTabIndex: MutableIntState
) = Text(
    text = activity.chinese,
    fontWeight = if (selectedTabIndex.value == index) FontWeight.Bold else FontWeight.Normal,
    style = MaterialTheme.typography.labelMedium.copy(fontFamily = inkKaiFamily)
)
