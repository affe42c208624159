/*
 * Supplies a new state holder that starts at the current year and month, read from the system
 * clock on each invocation.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.YearMonth

/**
 * Zeri 当前月份状态，初始值为本月。
 */
internal object ZeriScreenCurrentMonthInit : () -> MutableState<YearMonth> {
    override fun invoke(): MutableState<YearMonth> {
        val initialMonth = YearMonth.now()
        return mutableStateOf(initialMonth)
    }

}
