/*
 * Runs the love and marriage analysis: it waits for an optional birth correction, builds a chart
 * with BaziCalculator, sends its year, month, day and hour stems and branches to the semantic
 * analysis API, and writes the outcome to the view model on the main thread. Success, failed
 * result, exception and cancellation all end with the loading flag cleared. loveMarriageSearch
 * just builds the class and invokes it.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.data.AppLogger
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfile

import java.time.LocalDate
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

// 释义：情缘语义分析请求的后台协程，负责等待校正与调用接口并写回 UI 状态。
class LoveMarriageCalculation(
    private val correctedDeferred: Deferred<CorrectedBirth?>,
    private val birthDate: LocalDate,
    private val profile: UserProfile,
    private val viewModel: WenshiViewModel
) {
    // 释义：执行情缘接口并在结束后关闭 loading，取消时确保在 NonCancellable 内收尾。
    suspend operator fun invoke() {
        try {
            val corrected = correctedDeferred.await()
            val calculator = BaziCalculator()
            // A null correction means no adjustment, so the given birth date and the profile's
            // birthTimeOrNoon are used instead.
            val date = corrected?.date ?: birthDate
            val time = corrected?.time ?: profile.birthTimeOrNoon
            val chart = calculator.calculate(date, time, profile.genderType)

            // Each pillar is sent as the enum names of its stem and branch types, which gives
            // eight strings plus the profile gender.
            val result = SemanticAnalysisApi.loveMarriageAnalysis(
                yearStem = chart.yearPillar.stem.type.name,
                yearBranch = chart.yearPillar.branch.type.name,
                monthStem = chart.monthPillar.stem.type.name,
                monthBranch = chart.monthPillar.branch.type.name,
                dayStem = chart.dayPillar.stem.type.name,
                dayBranch = chart.dayPillar.branch.type.name,
                hourStem = chart.hourPillar.stem.type.name,
                hourBranch = chart.hourPillar.branch.type.name,
                gender = profile.gender
            )
            withContext(Dispatchers.Main) {
                if (result.isSuccess) {
                    val data = result.getOrThrow()
                    viewModel.loveMarriageData = data
                    WenshiViewModel.ResultSnapshot.loveMarriageData = data
                    AppLogger.d("LoveMarriage: API success, score=${data.summary?.score}")
                }
                // Only a failed result carries an exception, so this block and the success branch
                // never both run.
                result.exceptionOrNull()?.let { e ->
                    viewModel.loveMarriageError = e.message ?: "情缘推演失败"
                    AppLogger.d("LoveMarriage: API failed - ${e.message}")
                }
                viewModel.loveMarriageLoading = false
            }
        } catch (e: CancellationException) {
            // NonCancellable lets this switch to Main finish although the coroutine is already
            // cancelled; the exception is then rethrown so cancellation still propagates.
            withContext(NonCancellable + Dispatchers.Main) {
                viewModel.loveMarriageLoading = false
            }
            throw e
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                viewModel.loveMarriageError = e.message ?: "情缘推演失败"
                viewModel.loveMarriageLoading = false
            }
        }
    }
}

/** The love and marriage analysis of a love question, run by [completeDangxiaAnalysis]. */
internal suspend fun loveMarriageSearch(
    correctedDeferred: Deferred<CorrectedBirth?>,
    birthDate: LocalDate,
    profile: UserProfile,
    viewModel: WenshiViewModel,
) = LoveMarriageCalculation(correctedDeferred, birthDate, profile, viewModel)()
