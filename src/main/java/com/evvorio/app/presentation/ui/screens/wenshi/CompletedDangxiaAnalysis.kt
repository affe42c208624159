/*
 * Drives the last stage of the Dangxia analysis from one suspend call. It launches child jobs in
 * the caller's scope and gathers their Result values. It then builds a Qimen chart for the moment
 * they finish and hands everything to completeDangxiaAnalysis on the main dispatcher. One
 * corrected-birth Deferred is shared by three jobs and the completion step, so it is resolved only
 * once.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.CombinedSummaryData
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.DivinationAnalysisData
import com.evvorio.app.data.SemanticAnalyzeResult
import com.evvorio.app.data.UserProfile
import com.evvorio.app.domain.model.QimenChart
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Runs the remaining calculations in parallel, awaits them in order, computes the current
 * Qimen chart, waits for the ritual step, then publishes the results on the main thread.
 */
internal class CompletedDangxiaAnalysis(
    private val model: WenshiViewModel,
    private val profile: UserProfile?,
    private val birthDate: LocalDate?,
    private val context: Context,
) {
    suspend fun invoke(scope: CoroutineScope): Boolean {
        val ritualDeferred = scope.async { ritualDeferred(model) }
        // Started before the jobs that take it and passed to them unawaited, so all consumers
        // share its single result.
        val correctedDeferred = scope.async { resolveCorrectedBirth(profile, birthDate, context) }
        val baziDeferred =
            scope.async { analyzeBazi(model, profile, birthDate, correctedDeferred) }
        val qimenDeferred = scope.async { qimenDeferred(model) }
        val bookDivinationDeferred =
            scope.async { divinationDeferred(profile, birthDate, correctedDeferred) }
        val combinedSummaryDeferred =
            scope.async { analyzeCombinedSummary(profile, birthDate, correctedDeferred, model) }
        // The jobs already run concurrently, and awaiting in this order only fixes how results are
        // collected, so the total wait equals the slowest job.
        val baziResult = baziDeferred.await()
        // The qimen job's result travels on as liuYaoResult.
        val liuYaoResult = qimenDeferred.await()
        val divinationResult = bookDivinationDeferred.await()
        val combinedSummary = combinedSummaryDeferred.await()
        // Read after every await and pinned to Asia/Shanghai, so the chart reflects the finish
        // moment in that zone whatever the device's zone.
        val finishNow =
            java.time.LocalDateTime.now(java.time.ZoneId.of("Asia/Shanghai"))
        val qimenParams =
            com.evvorio.app.calculation.QimenCalculator().calculate(
                birthDate = finishNow.toLocalDate(),
                birthTime = finishNow.toLocalTime(),
            )
        // Awaited after the chart so that publishing also waits for the ritual step; its value is
        // discarded.
        ritualDeferred.await()
        withContext(Dispatchers.Main) {
            completedOnMain(
                baziResult = baziResult,
                liuYaoResult = liuYaoResult,
                model = model,
                qimenParams = qimenParams,
                divinationResult = divinationResult,
                combinedSummary = combinedSummary,
                profile = profile,
                birthDate = birthDate,
                correctedDeferred = correctedDeferred,
            )
        }
        return true
    }
}

/** Hands the awaited outcomes and the chart of the finish time to [completeDangxiaAnalysis]. */
private fun completedOnMain(
    baziResult: Result<SemanticAnalyzeResult>,
    liuYaoResult: Result<SemanticAnalyzeResult>,
    model: WenshiViewModel,
    qimenParams: QimenChart?,
    divinationResult: Result<DivinationAnalysisData>,
    combinedSummary: Result<CombinedSummaryData>,
    profile: UserProfile?,
    birthDate: LocalDate?,
    correctedDeferred: Deferred<CorrectedBirth?>,
) = completeDangxiaAnalysis(
    baziResult, liuYaoResult, model, qimenParams, divinationResult, combinedSummary, profile, birthDate, correctedDeferred,
)
