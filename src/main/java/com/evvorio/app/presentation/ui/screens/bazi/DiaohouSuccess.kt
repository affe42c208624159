/*
 * Puts the data from a successful Diaohou response into the Diaohou fetch state as a new
 * FetchState, once run() is called.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState

import com.evvorio.app.domain.model.DiaohouData
import com.evvorio.app.domain.model.DiaohouResponse

/**
 * 调候请求成功：把返回的数据写入状态。
 */
internal class DiaohouSuccess(
    private val apiResponse: DiaohouResponse,
    private val diaohouState: MutableState<FetchState<DiaohouData>>
) {
    fun run() {
        diaohouState.value = FetchState(data = apiResponse.data)
    }
}
