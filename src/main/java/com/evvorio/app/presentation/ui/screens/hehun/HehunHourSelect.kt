/*
 * Click handler that maps a two-hour period index to its starting hour in shared state.
 */
package com.evvorio.app.presentation.ui.screens.hehun

import androidx.compose.runtime.MutableIntState

/** 选中第 index 个时辰（子丑寅卯…），记下其起始小时；子时从 23 点起。 */
class HehunHourSelect(
    private val index: Int,
    private val selectedHour: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Index 1 gives 1 and index 6 gives 11, while index 0 wraps to 23.
        selectedHour.intValue = if (index == 0) 23 else (index * 2 - 1)
    }
}
