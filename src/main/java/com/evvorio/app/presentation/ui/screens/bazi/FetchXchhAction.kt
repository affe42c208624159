/*
 * Exposes the 刑冲合害 fetch as a plain () -> Unit. It stores the same set of inputs as the shen sha
 * action and forwards them to fetchXchh, with the results landing in xchhState.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.XingChongHeHaiResult
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

/**
 * 获取刑冲合害回调
 */
internal class FetchXchhAction(
    private val baziCoroutineScope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart>,
    private val xchhState: MutableState<FetchState<XingChongHeHaiResult>>,
    private val correctedBirthState: MutableState<CorrectedBirth>,
    private val birthDateState: MutableState<LocalDate>,
    private val birthTimeState: MutableState<LocalTime>,
    private val baziGson: Gson,
) : () -> Unit {
    /**
     * Each call starts a new fetch with the same captured holders; any guarding against repeated
     * taps would have to happen inside fetchXchh.
     */
    override fun invoke() = fetchXchh(
        baziCoroutineScope,
        baziChartState,
        xchhState,
        correctedBirthState,
        birthDateState,
        birthTimeState,
        baziGson
    )
}
