/*
 * Estimates the Moon's age in days for a calendar date from short solar and lunar longitude
 * series, then derives the phase, the next full and new moon dates, and a per-day table for a
 * month. Every other method calls getMoonAge and turns its result into an answer, either through
 * MoonPhase.fromAge or through fixed age windows. The object holds no mutable state.
 */
package com.evvorio.app.domain.utils

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.sin

/**
 * 月相计算工具类（纯算法实现，无第三方依赖）
 *
 * 月龄按 29.530588853 天/周期换算
 */
object MoonPhaseCalculator {

    /**
     * Mean synodic month in days; an elongation of 360 degrees maps to exactly this age.
     */
    private const val SYNODIC_MONTH = 29.530588853

    /** 计算月龄（0–29.5 天），参考日 2000-01-01（JD=2451545.0） */
    fun getMoonAge(date: LocalDate): Double {
        var y = date.year
        var m = date.monthValue
        // 按当日 04:00 计算
        val day = date.dayOfMonth + 1.0 / 6.0

        // January and February count as months 13 and 14 of the previous year, as the Julian Day
        // formula requires; b is the Gregorian calendar correction.
        if (m <= 2) { y -= 1; m += 12 }
        val b = 2 - y / 100 + y / 100 / 4
        val jd = floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) + day + b - 1524.5

        // Julian centuries since J2000.0; each mean angle below is reduced to 0..360 before its
        // sine is taken.
        val T = (jd - 2451545.0) / 36525.0
        val M  = normalize(357.5291 + 35999.0503 * T)
        val L0 = normalize(280.4665 + 36000.7698 * T)
        val C  = (1.9146 * sin(rad(M)) + 0.0200 * sin(rad(2 * M)))
        val sunLon = normalize(L0 + C)

        val D  = normalize(297.8502 + 445267.1115 * T)
        val Mm = normalize(134.9634 + 477198.8676 * T)
        val F  = normalize(93.2720  + 483202.0175 * T)
        val L  = normalize(218.3165 + 481267.8813 * T)
        val moonLon = normalize(L
            + 6.2890 * sin(rad(Mm))
            + 1.2740 * sin(rad(2 * D - Mm))
            + 0.6580 * sin(rad(2 * D))
            + 0.2140 * sin(rad(2 * Mm))
            - 0.1860 * sin(rad(M))
            - 0.1140 * sin(rad(2 * F))
        )

        // Moon-minus-Sun longitude is 0 at new moon and 180 at full moon; for example, 180 degrees
        // gives 180/360 × 29.53 ≈ 14.77 days.
        val elongation = normalize(moonLon - sunLon)
        return (elongation / 360.0) * SYNODIC_MONTH
    }

    /** 根据月龄判断月相阶段 */
    fun getMoonPhase(date: LocalDate): MoonPhase {
        val age = getMoonAge(date)
        return MoonPhase.fromAge(age)
    }

    /** 获取下一个满月日期 */
    fun nextFullMoonDate(from: LocalDate = LocalDate.now()): LocalDate {
        val age = getMoonAge(from)
        // Ages in this window count as full moon today, so from is returned unchanged.
        if (age in 13.61..15.61) return from
        // 14.7652944265 is half the synodic month. Example: age 10 gives 4.77, truncated to 4
        // days; age 20 gives 14.77 + 9.53 = 24.30, truncated to 24 days. The result is at least
        // one day.
        val daysToFull = if (age <= 14.7652944265)
            (14.7652944265 - age)
        else
            (14.7652944265 + (SYNODIC_MONTH - age))
        return from.plusDays(daysToFull.toLong().coerceAtLeast(1))
    }

    fun daysUntilNextFullMoon(from: LocalDate = LocalDate.now()): Int {
        val next = nextFullMoonDate(from)
        return ChronoUnit.DAYS.between(from, next).toInt().coerceAtLeast(0)
    }

    /** 获取下一个新月日期 */
    fun nextNewMoonDate(from: LocalDate = LocalDate.now()): LocalDate {
        val age = getMoonAge(from)
        // These bounds match the NEW_MOON branches of fromAge, so a date classed as new moon
        // returns itself.
        if (age < 1.85 || age >= 27.68) return from
        // Example: age 10 gives 29.53 − 10 = 19.53, truncated to 19 days ahead.
        val daysToNew = (SYNODIC_MONTH - age).toLong().coerceAtLeast(1)
        return from.plusDays(daysToNew)
    }

    fun daysUntilNextNewMoon(from: LocalDate = LocalDate.now()): Int {
        val next = nextNewMoonDate(from)
        return ChronoUnit.DAYS.between(from, next).toInt().coerceAtLeast(0)
    }

    /** 获取当月所有日期的月相信息 */
    fun getMonthPhases(year: Int, month: Int): Map<Int, MoonPhaseInfo> {
        val result = mutableMapOf<Int, MoonPhaseInfo>()
        // LocalDate.of throws for an invalid month; keys run from 1 to lengthOfMonth, so a
        // leap-year February yields 29 entries.
        val daysInMonth = LocalDate.of(year, month, 1).lengthOfMonth()
        for (day in 1..daysInMonth) {
            val date = LocalDate.of(year, month, day)
            val age = getMoonAge(date)
            val phase = MoonPhase.fromAge(age)
            result[day] = MoonPhaseInfo(day, age, phase)
        }
        return result
    }

    // ── 工具 ──────────────────────────────────────────
    private fun normalize(deg: Double): Double = (deg % 360.0 + 360.0) % 360.0

    private fun rad(deg: Double) = deg * PI / 180.0

    // ── 数据类 ────────────────────────────────────────

    enum class MoonPhase(
        val displayName: String,
        val symbol: String,
        val description: String
    ) {
        NEW_MOON         ("新月", "◉",  "朔月，月亮不可见"),
        WAXING_CRESCENT  ("蛾眉月", "🌒", "月初蛾眉"),
        FIRST_QUARTER    ("上弦月", "🌓", "上弦，右半明亮"),
        WAXING_GIBBOUS   ("盈凸月", "🌔", "渐盈凸月"),
        FULL_MOON        ("满月", "○",  "望月，圆满之象"),
        WANING_GIBBOUS   ("亏凸月", "🌖", "渐亏凸月"),
        LAST_QUARTER     ("下弦月", "🌗", "下弦，左半明亮"),
        WANING_CRESCENT  ("残月", "🌘", "月末残月");

        companion object {
            /**
             * Boundaries sit about every 3.69 days, an eighth of the cycle, shifted by half a step
             * so each phase is centred on its ideal age; ages from 27.68 upward wrap back to
             * NEW_MOON.
             */
            fun fromAge(age: Double): MoonPhase = when {
                age < 1.85  -> NEW_MOON
                age < 5.53  -> WAXING_CRESCENT
                age < 9.22  -> FIRST_QUARTER
                age < 12.91 -> WAXING_GIBBOUS
                age < 16.61 -> FULL_MOON
                age < 20.30 -> WANING_GIBBOUS
                age < 23.99 -> LAST_QUARTER
                age < 27.68 -> WANING_CRESCENT
                else        -> NEW_MOON
            }
        }
    }

    data class MoonPhaseInfo(val day: Int, val age: Double, val phase: MoonPhase)
}
