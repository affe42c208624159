/*
 * When called, sets the selected star to the chart's zhiFu. The chart is fixed when the object is
 * built, so showing a different chart needs a new instance.
 */
package com.evvorio.app.presentation.ui.screens.qimen

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenStar

internal class QimenChartStarSelection(
    private val chart: QimenChart,
    private val selectedStar: MutableState<QimenStar?>
) : Function0<Unit> {
    override fun invoke() {
        selectedStar.value = chart.zhiFu
    }
}
