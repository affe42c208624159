/*
 * Click handler that lowers the shared selected year by one on each call, so two taps starting
 * from year N leave N minus 2.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableIntState

/**
 * 上一年按钮点击：选中年份减一。
 */
internal class ZodiacClashPreviousYearClick(
    private val selectedYear: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        val year = selectedYear.intValue
        selectedYear.intValue = year - 1
    }

}
