/*
 * Reports the month before the one captured at construction.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import java.time.YearMonth

/**
 * 切换到上一个月。
 */
internal class PreviousMonthClick(
    private val onMonthChange: (YearMonth) -> Unit,
    private val currentMonth: YearMonth
) : Function0<Unit> {

    override fun invoke() {
        // minusMonths borrows from the year, so January yields the previous December.
        onMonthChange(currentMonth.minusMonths(1))
    }
}
