/*
 * Restores a saved second count to a time of day: any negative gives null, and 3600 gives 01:00.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import java.time.LocalTime

internal object NullableSecondsToLocalTime : (Int) -> LocalTime? {
    override fun invoke(seconds: Int): LocalTime? =
        if (seconds < 0) null else LocalTime.ofSecondOfDay(seconds.toLong())
}
