/*
 * Turns the pattern and 专旺 fetch into a zero-argument callback that UI code can hold; each
 * invocation forwards all captured holders to fetchPattern. Unlike the other fetch actions, it
 * also passes isPatternAuthErrorState, and its chart and corrected-birth holders are typed to
 * allow null.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import com.google.gson.Gson
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziPatternResult
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

/**
 * 获取格局与专旺回调
 */
internal class FetchPatternAction(
    private val baziCoroutineScope: CoroutineScope,
    private val baziChartState: MutableState<BaziChart?>,
    private val patternState: MutableState<FetchState<BaziPatternResult>>,
    private val baziGson: Gson,
    private val correctedBirthState: MutableState<CorrectedBirth?>,
    private val birthDateState: MutableState<LocalDate>,
    private val birthTimeState: MutableState<LocalTime>,
    private val isPatternAuthErrorState: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Argument order matters here: fetchPattern takes Gson before the corrected-birth, date and
     * time holders, whereas fetchShenSha and fetchXchh take Gson last.
     */
    override fun invoke() = fetchPattern(
        baziCoroutineScope,
        baziChartState,
        patternState,
        baziGson,
        correctedBirthState,
        birthDateState,
        birthTimeState,
        isPatternAuthErrorState
    )
}
