/*
 * When called, sets the selected door to the chart's zhiShi. The chart is fixed when the object is
 * built, so showing a different chart needs a new instance.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenDoor

internal class QimenChartDoorSelection(
    private val chart: QimenChart,
    private val selectedDoor: MutableState<QimenDoor?>
) : Function0<Unit> {
    override fun invoke() {
        selectedDoor.value = chart.zhiShi
    }
}
