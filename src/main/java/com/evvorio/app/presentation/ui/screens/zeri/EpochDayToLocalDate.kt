package com.evvorio.app.presentation.ui.screens.zeri

import java.time.LocalDate

/**
 * 由 epoch day 恢复 LocalDate。
 */
internal object EpochDayToLocalDate : Function1<Long, LocalDate?> {

    /**
     * This reverses LocalDateToEpochDay. Values outside LocalDate's range throw DateTimeException.
     */
    override fun invoke(epochDay: Long): LocalDate = LocalDate.ofEpochDay(epochDay)
}
