/*
 * Returns a callback that inverts a shared MutableState flag, so anything reading detailExpanded
 * recomposes to show or hide detail.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

internal typealias BaziLqStarCardToggle = () -> Unit

// Flips the detail section open/closed
internal fun lqStarCardDetailToggle(detailExpanded: MutableState<Boolean>): BaziLqStarCardToggle = {
    detailExpanded.value = !detailExpanded.value
}
