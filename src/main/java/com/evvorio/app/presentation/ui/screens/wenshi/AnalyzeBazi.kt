/*
 * Turns one birth into an ISO date string and an HH:mm:ss time string, preferring the awaited
 * corrected birth and falling back to the profile's values, then passes both with the view model's
 * question to the bazi analysis call.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.SemanticAnalyzeResult
import com.evvorio.app.data.UserProfile
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Deferred

/**
 * 八字分析的并发子任务。
 */
internal suspend fun analyzeBazi(
    viewModel: WenshiViewModel,
    profile: UserProfile?,
    birthDate: LocalDate?,
    correctedDeferred: Deferred<CorrectedBirth?>
): Result<SemanticAnalyzeResult> {
    return if (profile != null && birthDate != null) {
        val corrected = correctedDeferred.await()
        val baziYmd = corrected?.date?.format(DateTimeFormatter.ISO_LOCAL_DATE)
            ?: birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        // Date and time fall back separately, so a corrected date can be paired with
        // profile.birthTimeOrNoon when the correction has no time.
        val baziHms = corrected?.time?.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            ?: profile.let { (it.birthTimeOrNoon) }.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        SemanticAnalysisApi.analyzeWithBazi(
            viewModel.dangxiaQuestion,
            baziYmd,
            baziHms,
        )
    } else {
        Result.failure(Exception("未设置生辰信息"))
    }
}
