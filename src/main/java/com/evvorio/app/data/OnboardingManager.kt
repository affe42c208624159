/*
 * Decides when three onboarding prompts appear and keeps their state in a private
 * SharedPreferences file. The fortune guide shows only within one day after the stored profile was
 * created, and only until completeFortuneGuide is called. The celestial legend and the birth-info
 * CTA each come back three days after their mark method last saved a timestamp. The should methods
 * only read state, so callers must call the matching mark or complete method to start the
 * cooldown.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences

/**
 * 引导流程管理器 — 管理运势引导、天象图例、出生信息 CTA 等。
 * 基于 SharedPreferences 追踪引导完成状态。
 */
object OnboardingManager {
    private const val PREFS_NAME = "onboarding_prefs"
    private const val KEY_FORTUNE_GUIDE_COMPLETED = "fortune_guide_completed"
    private const val KEY_CELESTIAL_LEGEND_SHOWN_AT = "celestial_legend_shown_at"
    private const val KEY_BIRTH_CTA_DISMISSED_AT = "birth_cta_dismissed_at"
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    private const val CELESTIAL_LEGEND_COOLDOWN_MS = 3 * 24 * 60 * 60L * 1000L // 3 天
    private const val BIRTH_CTA_COOLDOWN_MS = 3 * 24 * 60 * 60L * 1000L // 3 天

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 检查运势合成引导卡片是否应该显示。
     * 条件：存在用户档案 + 创建时间 < 1 天 + 引导未完成。
     */
    fun shouldShowFortuneGuide(context: Context): Boolean {
        // Without a saved profile the guide is never shown, whatever the completion flag says.
        val profile = UserProfileManager.loadProfile(context) ?: return false
        val oneDay = 24 * 60 * 60 * 1000L
        val isNewUser = System.currentTimeMillis() - profile.createdAt < oneDay
        val alreadyCompleted = getPrefs(context).getBoolean(KEY_FORTUNE_GUIDE_COMPLETED, false)
        return isNewUser && !alreadyCompleted
    }

    /**
     * 标记运势合成引导已完成。
     */
    fun completeFortuneGuide(context: Context) {
        getPrefs(context).edit()
            .putBoolean(KEY_FORTUNE_GUIDE_COMPLETED, true)
            .apply()
    }

    /** 检查天象图例弹窗是否应该显示（3 天冷却） */
    fun shouldShowCelestialLegend(context: Context): Boolean {
        val lastShown = getPrefs(context).getLong(KEY_CELESTIAL_LEGEND_SHOWN_AT, 0L)
        // 0 is the default when nothing has been stored, so a legend that was never shown appears
        // at once.
        if (lastShown == 0L) return true
        // If it was shown at time t, this turns true again once now reaches t + 259,200,000. A
        // clock moved backwards gives a negative gap and keeps the legend hidden.
        return System.currentTimeMillis() - lastShown >= CELESTIAL_LEGEND_COOLDOWN_MS
    }

    /** 标记天象图例已展示 */
    fun markCelestialLegendShown(context: Context) {
        getPrefs(context).edit()
            .putLong(KEY_CELESTIAL_LEGEND_SHOWN_AT, System.currentTimeMillis())
            .apply()
    }

    /** 检查出生信息引导 CTA 是否应该显示（3 天冷却） */
    fun shouldShowBirthCta(context: Context): Boolean {
        val lastDismissed = getPrefs(context).getLong(KEY_BIRTH_CTA_DISMISSED_AT, 0L)
        // Same rule as the legend: a CTA that was never dismissed shows at once, otherwise it
        // stays hidden for three days.
        if (lastDismissed == 0L) return true
        return System.currentTimeMillis() - lastDismissed >= BIRTH_CTA_COOLDOWN_MS
    }

    /** 标记用户已关闭出生信息引导 CTA */
    fun markBirthCtaDismissed(context: Context) {
        getPrefs(context).edit()
            .putLong(KEY_BIRTH_CTA_DISMISSED_AT, System.currentTimeMillis())
            .apply()
    }
}
