/*
 * Acts as the save step of a Saver, storing the date as a plain Long count of days.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.saveable.SaverScope

import java.time.LocalDate

/**
 * 将 LocalDate 保存为 epoch day。
 */
internal object LocalDateToEpochDay : (SaverScope, LocalDate) -> Long? {

    override fun invoke(scope: SaverScope, date: LocalDate): Long = date.toEpochDay()
}
