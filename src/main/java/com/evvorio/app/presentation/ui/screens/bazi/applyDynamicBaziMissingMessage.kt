/*
 * Replaces the dynamic bazi state with an error-only FetchState built from the backend response's
 * message.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.DynamicBaziData
import com.evvorio.app.domain.model.DynamicBaziResponse

/** 用后端 message 进错误态；响应或 message 缺失时退化到统一文案。 */
internal fun applyDynamicBaziMissingMessage(
    apiResponse: DynamicBaziResponse?,
    state: MutableState<FetchState<DynamicBaziData>>,
) {
    // A null response and a null message both end at the fixed retry text, and no data is passed.
    state.value = FetchState(
        error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试",
    )
}
