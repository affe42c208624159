/*
 * Launches the bazi screen's network analyses and routes each outcome into a FetchState held by
 * the caller. Each launcher checks for a chart and the birth date (and time where needed),
 * preferring the true-solar-corrected birth, marks its state loading, then gives the call to
 * runAnalysis. runAnalysis performs the request and parsing on Dispatchers.IO and hands the
 * outcome to one of four appliers on the main thread: failed status, parsed body, I/O error, or
 * anything else. The fetch functions and launchPhase2Batch only forward to the launchers, and
 * loadServerChart uses the same runner but ignores every failure.
 */
package com.evvorio.app.presentation.ui.screens.bazi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.BaziAnalysisApi
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.domain.model.ApiDayunShenShaData
import com.evvorio.app.domain.model.BaziCalculateApiResponse
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.BaziPatternRequest
import com.evvorio.app.domain.model.BaziPatternResponse
import com.evvorio.app.domain.model.BaziPatternResult
import com.evvorio.app.domain.model.ChildrenStarData
import com.evvorio.app.domain.model.ChildrenStarRequest
import com.evvorio.app.domain.model.ChildrenStarResponse
import com.evvorio.app.domain.model.DayunWealthPowerData
import com.evvorio.app.domain.model.DayunWealthPowerRequest
import com.evvorio.app.domain.model.DayunWealthPowerResponse
import com.evvorio.app.domain.model.DiaohouData
import com.evvorio.app.domain.model.DiaohouRequest
import com.evvorio.app.domain.model.DiaohouResponse
import com.evvorio.app.domain.model.DynamicBaziData
import com.evvorio.app.domain.model.DynamicBaziRequest
import com.evvorio.app.domain.model.DynamicBaziResponse
import com.evvorio.app.domain.model.FemaleTenStemPoetryRequest
import com.evvorio.app.domain.model.FemaleTenStemPoetryResponse
import com.evvorio.app.domain.model.LiuyueConflictData
import com.evvorio.app.domain.model.LiuyueConflictRequest
import com.evvorio.app.domain.model.LiuyueConflictResponse
import com.evvorio.app.domain.model.MotherBondData
import com.evvorio.app.domain.model.MotherBondRequest
import com.evvorio.app.domain.model.MotherBondResponse
import com.evvorio.app.domain.model.SanHeHuiResponse
import com.evvorio.app.domain.model.SanHeHuiResult
import com.evvorio.app.domain.model.ShenShaApiResponse
import com.evvorio.app.domain.model.ShenShaMapItem
import com.evvorio.app.domain.model.ShenShaTimelineResult
import com.evvorio.app.domain.model.SpouseStarData
import com.evvorio.app.domain.model.SpouseStarRequest
import com.evvorio.app.domain.model.SpouseStarResponse
import com.evvorio.app.domain.model.XingChongHeHaiResponse
import com.evvorio.app.domain.model.XingChongHeHaiResult
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import com.google.gson.Gson
import java.io.IOException
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Time layout for the dynamic-chart and pattern requests, always with seconds: 08:05 becomes
 * 08:05:00.
 */
private val TIME_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

/** The birth date the analyses read: the true-solar-corrected one when there is one. */
private fun analysisDate(corrected: State<CorrectedBirth?>, birthDate: State<LocalDate?>): LocalDate? =
    corrected.value?.date ?: birthDate.value

/** The birth time the analyses read: the true-solar-corrected one when there is one. */
private fun analysisTime(corrected: State<CorrectedBirth?>, birthTime: State<LocalTime?>): LocalTime? =
    corrected.value?.time ?: birthTime.value

/** Builds a request from the chart's four pillars as enum names, year stem first. */
private fun <R> BaziChart.withPillars(build: (String, String, String, String, String, String, String, String) -> R): R =
    build(
        yearPillar.stem.type.name, yearPillar.branch.type.name,
        monthPillar.stem.type.name, monthPillar.branch.type.name,
        dayPillar.stem.type.name, dayPillar.branch.type.name,
        hourPillar.stem.type.name, hourPillar.branch.type.name,
    )

/**
 * Runs one analysis call off the main thread and hands its outcome to the matching applier on the
 * main thread: [onHttpError] for a failed status, [onBody] for the parsed body (null when empty),
 * [onNetworkError] for an I/O failure and [onParseError] for anything else.
 */
private suspend fun <R> runAnalysis(
    call: () -> Response,
    gson: Gson,
    type: Class<R>,
    onHttpError: (Response) -> Unit,
    onBody: (R?) -> Unit,
    onNetworkError: (IOException) -> Unit,
    onParseError: (Exception) -> Unit,
) {
    // The appliers run inside this try too, so an exception thrown by an applier lands in the
    // catch blocks below and is reported as a network or parse failure.
    try {
        withContext(Dispatchers.IO) {
            // use closes the response only after the block ends, and the Main-thread applier has
            // returned by then, so onHttpError can still read the open response.
            call().use { response ->
                if (!response.isSuccessful) {
                    withContext(Dispatchers.Main) { onHttpError(response) }
                } else {
                    // Gson returns null for a null or empty body string, and that null reaches
                    // onBody; the launchers then take their message branch with a null response.
                    val body = gson.fromJson(response.body?.string(), type)
                    withContext(Dispatchers.Main) { onBody(body) }
                }
            }
        }
    } catch (e: CancellationException) {
        // CancellationException is an Exception too, so without this clause a cancelled job would
        // be reported through onParseError.
        throw e
    } catch (e: IOException) {
        // Any IOException from call() or from reading the body ends here.
        AppLogger.w("八字分析请求失败", e)
        withContext(Dispatchers.Main) { onNetworkError(e) }
    } catch (e: Exception) {
        // Anything else, such as JSON that does not fit the target type, is logged and reported as
        // a parse failure.
        AppLogger.w("八字分析解析失败", e)
        withContext(Dispatchers.Main) { onParseError(e) }
    }
}

/** 配偶星（女命另取十天干诗评并入）。 */
internal fun CoroutineScope.launchPhase1Spouse(
    baziChart: State<BaziChart?>,
    gson: Gson,
    selectedGender: State<Gender>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    spouseState: MutableState<FetchState<SpouseStarData>>,
): Job = launch {
    // With no chart or no date the job ends without touching spouseState, so whatever it showed
    // before stays on screen.
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    val gender = selectedGender.value
    // The whole state is replaced by a new FetchState with only isLoading set, dropping any
    // earlier data or error.
    spouseState.value = FetchState(isLoading = true)
    // Gender was read once above, so a change made while this call runs does not alter the request
    // or the female check after it.
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        SpouseStarRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString(), gender.name)
    }
    // runAnalysis suspends until the chosen applier has run on Main, so the state read right after
    // it already holds this call's outcome.
    runAnalysis(
        { BaziAnalysisApi.spouseStar(request) }, gson, SpouseStarResponse::class.java,
        { setSpouseHttpError(spouseState, it) },
        { r -> if (r?.code == 200 && r.data != null) setSpouseStarResult(spouseState, r.data) else setSpouseMessageState(spouseState, r) },
        { setSpouseNetworkError(spouseState, it) },
        { setSpouseParseError(spouseState, it) },
    )
    // 女命：十天干诗评作为「魅力评估」并入配偶星结果；取不到时配偶星照常显示
    val spouse = spouseState.value.data
    // A second call is made only for a female chart whose first call left data in the state and
    // has no poetry yet; a male chart or a failed first call stops here.
    if (gender == Gender.FEMALE && spouse != null && spouse.femalePoetry == null) {
        val poetryRequest = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
            FemaleTenStemPoetryRequest(ys, yb, ms, mb, ds, db, hs, hb, gender.name)
        }
        // Every failure handler is empty, so a poetry failure leaves the spouse result as it is;
        // on success the state becomes a new FetchState holding the spouse data read before this
        // call with the poetry attached.
        runAnalysis(
            { BaziAnalysisApi.femaleTenStemPoetry(poetryRequest) }, gson, FemaleTenStemPoetryResponse::class.java,
            {}, { r -> r?.data?.let { spouseState.value = FetchState(data = spouse.copy(femalePoetry = it)) } }, {}, {},
        )
    }
}

/** 母亲缘分（印星）。 */
internal fun CoroutineScope.launchPhase1Mother(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    motherState: MutableState<FetchState<MotherBondData>>,
): Job = launch {
    // Same guard as the other launchers: without a chart or a date nothing is marked loading.
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    motherState.value = FetchState(isLoading = true)
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        MotherBondRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString())
    }
    // Success needs both code 200 and non-null data; a null body, another code or missing data
    // goes to motherBondEmptyMessage along with the response, which may be null.
    runAnalysis(
        { BaziAnalysisApi.motherBond(request) }, gson, MotherBondResponse::class.java,
        { motherBondHttpFailed(it, motherState) },
        { r -> if (r?.code == 200 && r.data != null) motherBondSucceeded(r, motherState) else motherBondEmptyMessage(r, motherState) },
        { motherBondNetworkFailed(it, motherState) },
        { motherBondFailed(it, motherState) },
    )
}

/** 子女星。 */
internal fun CoroutineScope.launchPhase1Children(
    baziChart: State<BaziChart?>,
    gson: Gson,
    selectedGender: State<Gender>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    childrenState: MutableState<FetchState<ChildrenStarData>>,
): Job = launch {
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    childrenState.value = FetchState(isLoading = true)
    // Gender is read when the request is built and sent as its enum name after the date.
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        ChildrenStarRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString(), selectedGender.value.name)
    }
    runAnalysis(
        { BaziAnalysisApi.childrenStar(request) }, gson, ChildrenStarResponse::class.java,
        { childrenStarHttpError(it, childrenState) },
        { r -> if (r?.code == 200 && r.data != null) childrenStarSuccess(r, childrenState) else childrenStarApiError(r, childrenState) },
        { childrenStarNetworkError(it, childrenState) },
        { childrenStarParseError(it, childrenState) },
    )
}

/** 调候。 */
internal fun CoroutineScope.launchPhase1Diaohouqing(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    diaohouState: MutableState<FetchState<DiaohouData>>,
): Job = launch {
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    diaohouState.value = FetchState(isLoading = true)
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        DiaohouRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString())
    }
    // Each outcome is applied by wrapping it with the state in a small object and calling run().
    runAnalysis(
        { BaziAnalysisApi.diaohou(request) }, gson, DiaohouResponse::class.java,
        { DiaohouHttpError(it, diaohouState).run() },
        { r -> if (r?.code == 200 && r.data != null) DiaohouSuccess(r, diaohouState).run() else DiaohouNoDataError(r, diaohouState).run() },
        { DiaohouNetworkError(it, diaohouState).run() },
        { DiaohouParseError(it, diaohouState).run() },
    )
}

/** 大运财官走势。 */
internal fun CoroutineScope.launchPhase2DayunWp(
    baziChart: State<BaziChart?>,
    gson: Gson,
    selectedGender: State<Gender>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    dayunWpState: MutableState<FetchState<DayunWealthPowerData>>,
): Job = launch {
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    dayunWpState.value = FetchState(isLoading = true)
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        DayunWealthPowerRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString(), selectedGender.value.name)
    }
    // The HTTP failure goes through a plain function and the other outcomes through objects with
    // run(); all receive the same state.
    runAnalysis(
        { BaziAnalysisApi.dayunWealthPower(request) }, gson, DayunWealthPowerResponse::class.java,
        { dayunWealthPowerHttpError(it, dayunWpState) },
        { r -> if (r?.code == 200 && r.data != null) DayunWealthPowerSuccess(r, dayunWpState).run() else DayunWealthPowerNoDataError(r, dayunWpState).run() },
        { DayunWealthPowerNetworkError(it, dayunWpState).run() },
        { DayunWealthPowerParseError(it, dayunWpState).run() },
    )
}

/** 三合三会（按出生时刻查询）。 */
internal fun CoroutineScope.launchPhase2SanHeHui(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTime: State<LocalTime?>,
    sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>,
): Job = launch {
    // This call sends no pillars, so the chart is only checked for presence; the query is the
    // birth date and time themselves.
    if (baziChart.value == null) return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    // Without a time the job ends before the state is marked loading.
    val time = analysisTime(correctedBirthState, birthTime) ?: return@launch
    sanHeHuiState.value = FetchState(isLoading = true)
    runAnalysis(
        { BaziAnalysisApi.sanHeHui(date, time) }, gson, SanHeHuiResponse::class.java,
        { SanHeHuiHttpErrorUpdate(it, sanHeHuiState).run() },
        { r -> if (r?.code == 200 && r.data != null) SanHeHuiSuccessUpdate(r, sanHeHuiState).run() else SanHeHuiMessageErrorUpdate(r, sanHeHuiState).run() },
        { SanHeHuiNetworkErrorUpdate(it, sanHeHuiState).run() },
        { SanHeHuiParseErrorUpdate(it, sanHeHuiState).run() },
    )
}

/** 引擎化命盘：各大运的刑冲合害与神煞。 */
internal fun CoroutineScope.launchPhase2DynamicBazi(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTime: State<LocalTime?>,
    dynamicBaziState: MutableState<FetchState<DynamicBaziData>>,
): Job = launch {
    if (baziChart.value == null) return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    val time = analysisTime(correctedBirthState, birthTime) ?: return@launch
    dynamicBaziState.value = FetchState(isLoading = true)
    // LocalDate.toString gives the ISO date and the time goes through TIME_FORMAT, so both travel
    // as strings of fixed layout.
    val request = DynamicBaziRequest(date.toString(), time.format(TIME_FORMAT))
    runAnalysis(
        { BaziAnalysisApi.dynamicBazi(request) }, gson, DynamicBaziResponse::class.java,
        { applyDynamicBaziHttpError(it, dynamicBaziState) },
        { r -> if (r?.code == 200 && r.data != null) applyDynamicBaziSuccess(r, dynamicBaziState) else applyDynamicBaziMissingMessage(r, dynamicBaziState) },
        { applyDynamicBaziNetworkError(it, dynamicBaziState) },
        { applyDynamicBaziParseError(it, dynamicBaziState) },
    )
}

/** 流月反吟伏吟。 */
internal fun CoroutineScope.launchPhase2LiuyueConflict(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    liuyueConflictState: MutableState<FetchState<LiuyueConflictData>>,
): Job = launch {
    val chart = baziChart.value ?: return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    liuyueConflictState.value = FetchState(isLoading = true)
    val request = chart.withPillars { ys, yb, ms, mb, ds, db, hs, hb ->
        LiuyueConflictRequest(ys, yb, ms, mb, ds, db, hs, hb, date.toString())
    }
    runAnalysis(
        { BaziAnalysisApi.liuyueConflict(request) }, gson, LiuyueConflictResponse::class.java,
        { applyLiuyueConflictHttpError(it, liuyueConflictState) },
        { r -> if (r?.code == 200 && r.data != null) applyLiuyueConflictSuccess(r, liuyueConflictState) else applyLiuyueConflictMissingMessage(r, liuyueConflictState) },
        { applyLiuyueConflictNetworkError(it, liuyueConflictState) },
        { liuyueConflictFailed(it, liuyueConflictState) },
    )
}

/** 神煞时间轴。 */
internal fun CoroutineScope.launchPhase2ShenSha(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTime: State<LocalTime?>,
    shenShaState: MutableState<FetchState<ShenShaTimelineResult>>,
): Job = launch {
    if (baziChart.value == null) return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    val time = analysisTime(correctedBirthState, birthTime) ?: return@launch
    shenShaState.value = FetchState(isLoading = true)
    // Date and time both come from the corrected birth when there is one, so the timeline is
    // queried for one consistent instant.
    runAnalysis(
        { BaziAnalysisApi.shenSha(date, time) }, gson, ShenShaApiResponse::class.java,
        { ShenShaHttpErrorUpdate(it, shenShaState).run() },
        { r -> if (r?.code == 200 && r.data != null) ShenShaSuccessUpdate(r, shenShaState).run() else setShenShaMessageState(shenShaState, r) },
        { setShenShaNetworkError(shenShaState, it) },
        { setShenShaParseError(shenShaState, it) },
    )
}

/** 刑冲合害时间轴。 */
internal fun CoroutineScope.launchPhase2Xchh(
    baziChart: State<BaziChart?>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTime: State<LocalTime?>,
    xchhState: MutableState<FetchState<XingChongHeHaiResult>>,
): Job = launch {
    // The same three guards as the shen-sha timeline: a chart present, and the date and time
    // known.
    if (baziChart.value == null) return@launch
    val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
    val time = analysisTime(correctedBirthState, birthTime) ?: return@launch
    xchhState.value = FetchState(isLoading = true)
    runAnalysis(
        { BaziAnalysisApi.xingChongHeHai(date, time) }, gson, XingChongHeHaiResponse::class.java,
        { applyXchhHttpError(it, xchhState) },
        { r -> if (r?.code == 200 && r.data != null) applyXchhSuccess(r, xchhState) else applyXchhMessageError(r, xchhState) },
        { applyXchhNetworkError(it, xchhState) },
        { applyXchhParseError(it, xchhState) },
    )
}

/** The six calls of the dynamic tab, all at once. */
internal fun CoroutineScope.launchPhase2Batch(
    baziChart: State<BaziChart?>,
    gson: Gson,
    selectedGender: State<Gender>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    dayunWpState: MutableState<FetchState<DayunWealthPowerData>>,
    sanHeHuiState: MutableState<FetchState<SanHeHuiResult>>,
    birthTime: State<LocalTime?>,
    dynamicBaziState: MutableState<FetchState<DynamicBaziData>>,
    liuyueConflictState: MutableState<FetchState<LiuyueConflictData>>,
    shenShaState: MutableState<FetchState<ShenShaTimelineResult>>,
    xchhState: MutableState<FetchState<XingChongHeHaiResult>>,
) {
    // The six launches start together and are not awaited; their Jobs are dropped, so none waits
    // for another and each fills only its own state. One lacking its date or time just ends while
    // the others run.
    launchPhase2DayunWp(baziChart, gson, selectedGender, correctedBirthState, birthDateState, dayunWpState)
    launchPhase2SanHeHui(baziChart, gson, correctedBirthState, birthDateState, birthTime, sanHeHuiState)
    launchPhase2DynamicBazi(baziChart, gson, correctedBirthState, birthDateState, birthTime, dynamicBaziState)
    launchPhase2LiuyueConflict(baziChart, gson, correctedBirthState, birthDateState, liuyueConflictState)
    launchPhase2ShenSha(baziChart, gson, correctedBirthState, birthDateState, birthTime, shenShaState)
    launchPhase2Xchh(baziChart, gson, correctedBirthState, birthDateState, birthTime, xchhState)
}

/** 格局与用神；401 另记，以便提示重新登录。 */
internal fun fetchPattern(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    patternState: MutableState<FetchState<BaziPatternResult>>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTimeState: State<LocalTime?>,
    isPatternAuthError: MutableState<Boolean>,
) {
    // Launched on the caller's scope and not returned as a Job, unlike the launchPhase functions.
    scope.launch {
        if (baziChart.value == null) return@launch
        val date = analysisDate(correctedBirthState, birthDateState) ?: return@launch
        val time = analysisTime(correctedBirthState, birthTimeState) ?: return@launch
        patternState.value = FetchState(isLoading = true)
        val request = BaziPatternRequest(date.toString(), time.format(TIME_FORMAT))
        // HTTP failures go to patternHttpFailed together with isPatternAuthError, the only applier
        // in this file given a second state to set.
        runAnalysis(
            { BaziAnalysisApi.pattern(request) }, gson, BaziPatternResponse::class.java,
            { patternHttpFailed(it, isPatternAuthError, patternState) },
            { r -> if (r?.code == 200 && r.data != null) patternSucceeded(r, patternState) else patternEmptyMessage(r, patternState) },
            { PatternNetworkErrorUpdate(it, patternState).run() },
            { PatternParseErrorUpdate(it, patternState).run() },
        )
    }
}

/**
 * Forwards to the diaohou launcher with the scope moved into the receiver and the arguments
 * reordered; the Job is dropped.
 */
internal fun fetchDiaohou(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    diaohouState: MutableState<FetchState<DiaohouData>>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
) {
    scope.launchPhase1Diaohouqing(baziChart, gson, correctedBirthState, birthDateState, diaohouState)
}

/**
 * Forwards to the shen-sha launcher; birthTimeState becomes its birthTime and the Job is dropped.
 */
internal fun fetchShenSha(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    shenShaState: MutableState<FetchState<ShenShaTimelineResult>>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTimeState: State<LocalTime?>,
    gson: Gson,
) {
    scope.launchPhase2ShenSha(baziChart, gson, correctedBirthState, birthDateState, birthTimeState, shenShaState)
}

internal fun fetchXchh(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    xchhState: MutableState<FetchState<XingChongHeHaiResult>>,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    birthTimeState: State<LocalTime?>,
    gson: Gson,
) {
    scope.launchPhase2Xchh(baziChart, gson, correctedBirthState, birthDateState, birthTimeState, xchhState)
}

internal fun fetchMotherBond(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    motherState: MutableState<FetchState<MotherBondData>>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
) {
    scope.launchPhase1Mother(baziChart, gson, correctedBirthState, birthDateState, motherState)
}

/**
 * selectedGender comes last here but third to the launcher; the Job is dropped.
 */
internal fun fetchSpouseStar(
    scope: CoroutineScope,
    baziChart: State<BaziChart?>,
    spouseState: MutableState<FetchState<SpouseStarData>>,
    gson: Gson,
    correctedBirthState: State<CorrectedBirth?>,
    birthDateState: State<LocalDate?>,
    selectedGender: State<Gender>,
) {
    scope.launchPhase1Spouse(baziChart, gson, selectedGender, correctedBirthState, birthDateState, spouseState)
}

/**
 * The server's chart for the same birth: its shen-sha map and luck-cycle shen-sha, and the points a
 * first chart of the day earns. A failure leaves the local chart as it is.
 */
internal suspend fun loadServerChart(
    date: LocalDate,
    time: LocalTime,
    gender: Gender,
    gson: Gson,
    shenShaMapItems: MutableState<List<ShenShaMapItem>>,
    dayunShenShaData: MutableState<ApiDayunShenShaData?>,
    firstBaziPointsEvent: MutableState<PointsEarnedEvent?>,
) {
    // There is no loading state and every failure handler is empty, so a failed call or a non-200
    // code changes none of the three states.
    runAnalysis(
        { BaziAnalysisApi.calculate(date, time, gender.name, null) }, gson, BaziCalculateApiResponse::class.java,
        {},
        { r ->
            if (r?.code == 200) {
                // With code 200, a missing map becomes an empty list and missing points become 0,
                // and the whole response goes along for the applier's other fields.
                applyShenShaMapResult(
                    r.data?.shenShaResult?.shenShaMap.orEmpty(), r, r.pointsEarned?.toInt() ?: 0,
                    shenShaMapItems, dayunShenShaData, firstBaziPointsEvent,
                )
            }
        },
        {}, {},
    )
}
