/*
 * Draws the tab selector, a bamboo decoration followed by two chips, and writes tab index 0 or 1
 * into the MutableIntState it is given. Other code that reads the same state, such as the action
 * group cards, reacts to the change on recomposition.
 */
package com.evvorio.app.presentation.ui.screens.karma

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evvorio.app.presentation.ui.components.BambooDecoration
import com.evvorio.app.presentation.ui.theme.InkWashColors

/**
 * 积善/改过 Tab 选择行
 */
class KarmaTabRowItem(
    private val colors: InkWashColors,
    private val selectedTab: MutableIntState,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
    ) {
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The decoration has a fixed 20dp size, so the chips share only the width left
                    // after it and the 8dp gaps.
                    BambooDecoration(size = 20.dp, color = colors.bronzeMuted, leafCount = 2)

                    // Each chip's selected flag is derived from the state value, so 0 or 1
                    // highlights exactly one chip and any other value highlights neither.
                    TabChip(
                        label = "积善",
                        selected = selectedTab.intValue == 0,
                        color = colors.success,
                        onClick = { selectedTab.intValue = 0 },
                        modifier = Modifier.weight(1f),
                    )
                    // Both chips have weight 1f, so they split the remaining row width equally.
                    TabChip(
                        label = "改过",
                        selected = selectedTab.intValue == 1,
                        color = colors.cinnabar,
                        onClick = { selectedTab.intValue = 1 },
                        modifier = Modifier.weight(1f),
                    )
                }
    }
}
