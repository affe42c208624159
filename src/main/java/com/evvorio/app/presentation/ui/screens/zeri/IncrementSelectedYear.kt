/*
 * Action that raises the shared selected year by one each time it runs. It has no upper bound, so
 * repeated runs keep counting up.
 */
package com.evvorio.app.presentation.ui.screens.zeri

import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Lambda

internal class IncrementSelectedYear(
    private val selectedYear: MutableIntState,
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        selectedYear.intValue = selectedYear.intValue + 1
    }
}
