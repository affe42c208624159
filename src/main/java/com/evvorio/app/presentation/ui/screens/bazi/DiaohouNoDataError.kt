/*
 * Records a Diaohou fetch that returned no usable data, using the response's own message when
 * there is one.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.DiaohouData
import com.evvorio.app.domain.model.DiaohouResponse

/**
 * 调候请求没有可用数据：写入接口消息或默认提示。
 */
internal class DiaohouNoDataError(
    private val apiResponse: DiaohouResponse?,
    private val diaohouState: MutableState<FetchState<DiaohouData>>
) {
    fun run() {
        // A null response or a null message gives the default retry notice.
        diaohouState.value = FetchState(error = apiResponse?.message ?: "数据暂时读不出来，请稍后重试")
    }
}
