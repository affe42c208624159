/*
 * Forwards the birth date, profile.birthTimeOrNoon and the gender type to
 * TrueSolarTimeManager.resolve to get the correction.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import android.content.Context
import com.evvorio.app.data.CorrectedBirth
import com.evvorio.app.data.TrueSolarTimeManager
import com.evvorio.app.data.UserProfile
import java.time.LocalDate

/**
 * 解析用户生辰的真太阳时校正。
 */
internal suspend fun resolveTrueSolarTime(
    context: Context,
    date: LocalDate,
    profile: UserProfile
): CorrectedBirth? {
    return TrueSolarTimeManager.resolve(
        context,
        date,
        profile.birthTimeOrNoon,
        profile.genderType,
        if (profile.locationConfirmed) {
            TrueSolarTimeManager.normalizeLocation(profile.province, profile.city)
        } else {
            null
        }
    )
}
