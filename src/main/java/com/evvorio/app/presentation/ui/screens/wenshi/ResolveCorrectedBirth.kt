/*
 * Adds a 2500 ms cancelling timeout around the correction. The null this returns on a timeout or
 * on missing input makes the bazi and summary tasks fall back to the uncorrected birth date and
 * time.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.UserProfile
import java.time.LocalDate
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 真太阳时校正；缺少生辰信息或 2.5 秒内未完成时返回 null。
 */
internal suspend fun resolveCorrectedBirth(
    profile: UserProfile?,
    birthDate: LocalDate?,
    context: Context
): CorrectedBirth? {
    if (profile == null || birthDate == null) return null
    return withTimeoutOrNull(2500L) {
        resolveTrueSolarTime(context, birthDate, profile)
    }
}
