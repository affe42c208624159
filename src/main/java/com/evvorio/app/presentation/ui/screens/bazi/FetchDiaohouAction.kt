/*
 * Wraps the diaohou fetch as a no-argument callback. The constructor captures the coroutine scope,
 * the chart and result holders, Gson and the birth holders, and each call forwards them unchanged
 * to fetchDiaohou.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.DiaohouData
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope

/**
 * 获取调候回调
 */
internal class FetchDiaohouAction(
    private val baziCoroutineScope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart>,
    private val diaohouState: MutableState<FetchState<DiaohouData>>,
    private val baziGson: Gson,
    private val correctedBirthState: MutableState<CorrectedBirth>,
    private val birthDateState: MutableState<LocalDate>,
) : () -> Unit {
    /**
     * The MutableState holders are passed rather than their values, so fetchDiaohou can read
     * whatever they contain when the callback fires.
     */
    override fun invoke() = fetchDiaohou(
        baziCoroutineScope,
        baziChartState,
        diaohouState,
        baziGson,
        correctedBirthState,
        birthDateState
    )
}
