/*
 * Resolves date and time the same way as analyzeBazi and adds a gender flag for the combined
 * summary call. A missing profile or birth date yields a failure Result without awaiting the
 * deferred.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.data.CombinedSummaryData
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfile
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Deferred

/**
 * 综合评分摘要的并发子任务。
 */
internal suspend fun analyzeCombinedSummary(
    profile: UserProfile?,
    birthDate: LocalDate?,
    correctedDeferred: Deferred<CorrectedBirth?>,
    viewModel: WenshiViewModel
): Result<CombinedSummaryData> {
    return if (profile != null && birthDate != null) {
        val corrected = correctedDeferred.await()
        val baziYmd = corrected?.date?.format(DateTimeFormatter.ISO_LOCAL_DATE)
            ?: birthDate.format(DateTimeFormatter.ISO_LOCAL_DATE)
        val baziHms = corrected?.time?.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            ?: profile.let { (it.birthTimeOrNoon) }.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
        // isMale is null when gender is null, true for "MALE" in any letter case and false for any
        // other value, so the call receives a three-state flag.
        val isMale = profile.gender?.equals("MALE", ignoreCase = true)
        SemanticAnalysisApi.combinedSummary(
            viewModel.dangxiaQuestion,
            baziYmd,
            baziHms,
            isMale
        )
    } else {
        Result.failure(Exception("未设置生辰信息"))
    }
}
