/*
 * Saves an optional time of day as seconds since midnight, with -1 marking null.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.saveable.SaverScope
import java.time.LocalTime

internal object NullableLocalTimeToSeconds : (SaverScope, LocalTime?) -> Int {
    override fun invoke(saverScope: SaverScope, time: LocalTime?): Int =
        time?.toSecondOfDay() ?: -1
}
