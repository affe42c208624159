/*
 * Creates a new state holder for the selected date, starting at today's date from the system clock
 * on each invocation.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate

/**
 * Zeri 当前选中日期。
 * 初始值为今天。
 */
internal object ZeriScreenSelectedDateInit : () -> MutableState<LocalDate> {
    override fun invoke(): MutableState<LocalDate> {
        val initialDate = LocalDate.now()
        return mutableStateOf(initialDate)
    }
}
