/*
 * Reports the month after the one captured at construction.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import java.time.YearMonth

/**
 * 切换到下一个月。
 */
internal class NextMonthClick(
    private val onMonthChange: (YearMonth) -> Unit,
    private val currentMonth: YearMonth
) : Function0<Unit> {

    override fun invoke() {
        // plusMonths carries over into the year, so December yields the next January.
        onMonthChange(currentMonth.plusMonths(1))
    }
}
