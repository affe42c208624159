/*
 * Builds a divination analysis request, using an awaited corrected birth date and time when
 * present and the profile's own values otherwise. Dates are sent as ISO yyyy-MM-dd and times as
 * HH:mm:ss.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.DivinationAnalysisData
import com.evvorio.app.data.SemanticAnalysisApi
import com.evvorio.app.data.UserProfile
import kotlinx.coroutines.Deferred
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * 占卜分析调用 — 优先使用校正后的生辰，不改 ViewModel 状态
 */
suspend fun divinationDeferred(
    profile: UserProfile?,
    birthDate: LocalDate?,
    correctedDeferred: Deferred<CorrectedBirth?>
): Result<DivinationAnalysisData> {
    if (profile == null || birthDate == null) {
        return Result.failure(Exception("未设置生辰信息"))
    }
    // The null check runs first, so a missing profile or birth date fails at once without waiting
    // on the correction.
    val corrected = correctedDeferred.await()
    val date = (corrected?.date ?: birthDate)
        .format(DateTimeFormatter.ISO_LOCAL_DATE)
    // With no correction, the profile's time is used; the name suggests noon when no birth time is
    // set.
    val time = (corrected?.time ?: profile.birthTimeOrNoon)
        .format(DateTimeFormatter.ofPattern("HH:mm:ss"))
    return SemanticAnalysisApi.divinationAnalysis(
        birthDate = date,
        birthTime = time,
        name = profile.name,
        location = profile.locationDisplay,
        gender = profile.gender
    )
}
