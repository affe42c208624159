/*
 * Packages the shen sha timeline fetch as a no-argument callback. The scope, chart, result holder,
 * corrected birth, birth date and time, and Gson are fixed at construction and handed to
 * fetchShenSha on every call.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.ShenShaTimelineResult
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

/**
 * 获取神煞回调
 */
internal class FetchShenShaAction(
    private val baziCoroutineScope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart>,
    private val shenShaState: MutableState<FetchState<ShenShaTimelineResult>>,
    private val correctedBirthState: MutableState<CorrectedBirth>,
    private val birthDateState: MutableState<LocalDate>,
    private val birthTimeState: MutableState<LocalTime>,
    private val baziGson: Gson,
) : () -> Unit {
    /**
     * Gson is the final argument, matching fetchShenSha's parameter order rather than the diaohou
     * and pattern actions, which pass it earlier.
     */
    override fun invoke() = fetchShenSha(
        baziCoroutineScope,
        baziChartState,
        shenShaState,
        correctedBirthState,
        birthDateState,
        birthTimeState,
        baziGson
    )
}
