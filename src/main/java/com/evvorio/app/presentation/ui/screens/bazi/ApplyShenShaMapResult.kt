/*
 * Copies a finished shen sha map calculation into three Compose states: the map items, the
 * response's dayun data (null when the response has no data), and a points event.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.ApiDayunShenShaData
import com.evvorio.app.domain.model.BaziCalculateApiResponse
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent

internal fun applyShenShaMapResult(
    mapItems: List<ShenShaMapItem>,
    apiResponse: BaziCalculateApiResponse,
    earned: Int,
    shenShaMapItems: MutableState<List<ShenShaMapItem>>,
    dayunShenShaData: MutableState<ApiDayunShenShaData?>,
    firstBaziPointsEvent: MutableState<PointsEarnedEvent?>,
) {
    shenShaMapItems.value = mapItems
    dayunShenShaData.value = apiResponse.data?.dayunData
    // The event is set only for a positive count; zero or less leaves any earlier event in place.
    if (earned > 0) firstBaziPointsEvent.value = PointsEarnedEvent(earned)
}
