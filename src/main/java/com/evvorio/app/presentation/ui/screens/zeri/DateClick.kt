/*
 * Wraps a cell's date and selection callback as a no-argument function, so it can be passed
 * directly as a click handler.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import java.time.LocalDate

/**
 * 点击日历格子：空白格（date 为 null）不触发选择。
 */
internal class DateClick(
    private val date: LocalDate?,
    private val onDateSelect: (LocalDate) -> Unit
) : Function0<Unit> {

    override fun invoke() {
        date?.let(onDateSelect)
    }
}
