/*
 * Converts Gregorian dates into Chinese calendar values: the bazi year split at 立春, the month
 * branch split at each month's 节, the sixty-cycle day index counted from the epoch day, the
 * two-hour period, and lunar dates through ICU. getSolarTermDate underlies the year and month
 * splits. It turns a first guess into a Julian day, refines it with solveSolarLongitude over
 * apparentSolarLongitude, and converts back to a Beijing date. No mutable state is kept, so calls
 * can come in any order.
 */
package com.evvorio.app.calculation

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.sin

/**
 * 中国历法换算：八字年（立春为界）、节气月建、六十甲子日、十二时辰、节气日期与农历日期。
 *
 * 节气由太阳视黄经推算（Meeus《天文算法》第 25 章低精度公式，误差约 0.01°，即一刻钟以内），
 * 日期按北京时间（UTC+8）取。地支序号 子=0 … 亥=11，天干序号 甲=0 … 癸=9。
 */
object ChineseCalendar {

    /** 北京时间 */
    private val BEIJING = ZoneOffset.ofHours(8)

    /** 1970-01-01 为辛巳日（六十甲子序号 17）；由此 2000-01-01 为戊午日 */
    private const val EPOCH_DAY_GANZHI = 17

    /**
     * 八字年份：立春当日起换年，之前仍属上一年。
     */
    fun getBaziYear(year: Int, month: Int, day: Int): Int =
        if (LocalDate.of(year, month, day).isBefore(getSolarTermDate(year, 2))) year - 1 else year

    /**
     * 月建地支序号：以本月的节（小寒、立春、惊蛰……大雪）为界。
     * 立春后为寅（2），惊蛰后为卯（3）……大雪后为子（0），小寒后为丑（1）。
     */
    fun getMonthBranchBySolarTerm(year: Int, month: Int, day: Int): Int {
        val beforeJie = LocalDate.of(year, month, day).isBefore(getSolarTermDate(year, month))
        // Before the 节 the month counts as the one before. For example, February before 立春 gives 1
        // (丑), January before 小寒 gives 0 (子), and December after 大雪 gives 12 % 12 = 0 (子).
        return (if (beforeJie) month - 1 else month) % 12
    }

    /** 日干序号（甲=0） */
    fun getDayStemIndex(year: Int, month: Int, day: Int): Int = dayGanZhiIndex(year, month, day) % 10

    /** 日支序号（子=0） */
    fun getDayBranchIndex(year: Int, month: Int, day: Int): Int = dayGanZhiIndex(year, month, day) % 12

    /**
     * 时辰序号：23:00–00:59 为子（0），01:00–02:59 为丑（1）……21:00–22:59 为亥（11）。
     */
    fun getTimePeriodIndex(hour: Int): Int = ((hour + 1) / 2) % 12

    /**
     * 公历某月中"节"的日期（北京时间）：1 月小寒、2 月立春、3 月惊蛰……12 月大雪。
     */
    fun getSolarTermDate(year: Int, month: Int): LocalDate {
        // 小寒 285°，此后每月加 30°
        val longitude = ((285 + 30 * (month - 1)) % 360).toDouble()
        // The first guess is the 6th at Beijing midnight, which lies within a few days of the
        // target, so the Newton-style steps converge.
        val startJd = toJulianDay(LocalDate.of(year, month, 6).atStartOfDay().toInstant(BEIJING))
        val jd = solveSolarLongitude(longitude, startJd)
        // The Beijing calendar date is taken, so a term falling at 23:30 UTC+8 stays on that day.
        return fromJulianDay(jd).atOffset(BEIJING).toLocalDate()
    }

    /**
     * 公历转农历（北京时间），闰月置 isLeapMonth；year 为农历年所对应的公历年号。
     */
    fun gregorianToLunar(date: LocalDate): LunarDate {
        val cal = android.icu.util.ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+08:00"))
        // 取当日正午，避开日界
        cal.timeInMillis = date.atTime(12, 0).toInstant(BEIJING).toEpochMilli()
        // ICU MONTH is zero-based, hence the +1. EXTENDED_YEAR minus 2637 yields the Gregorian
        // year number.
        return LunarDate(
            year = cal.get(android.icu.util.ChineseCalendar.EXTENDED_YEAR) - 2637,
            month = cal.get(android.icu.util.ChineseCalendar.MONTH) + 1,
            day = cal.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH),
            isLeapMonth = cal.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1
        )
    }

    /** 日干支的六十甲子序号（甲子=0） */
    private fun dayGanZhiIndex(year: Int, month: Int, day: Int): Int =
        Math.floorMod(LocalDate.of(year, month, day).toEpochDay() + EPOCH_DAY_GANZHI, 60L).toInt()

    /**
     * 从 jd 附近起迭代，求太阳视黄经等于 longitude（度）的时刻（儒略日）。
     */
    private fun solveSolarLongitude(longitude: Double, jd: Double): Double {
        var t = jd
        repeat(10) {
            // 差值归一到 (-180°, 180°]，太阳平均每日行 0.9856°
            val diff = ((longitude - apparentSolarLongitude(t)) % 360.0 + 360.0) % 360.0
            // A diff of 350° becomes −10°, which is a step of about −10.15 days back.
            val delta = (if (diff > 180.0) diff - 360.0 else diff) / 0.9856
            t += delta
            // The loop stops once a step falls under 1e-5 day, about 0.9 s. Otherwise it returns
            // the estimate after ten rounds.
            if (kotlin.math.abs(delta) < 1e-5) return t
        }
        return t
    }

    /** 太阳视黄经（度），Meeus 低精度公式；ΔT（约一分钟）忽略不计 */
    private fun apparentSolarLongitude(jd: Double): Double {
        val t = (jd - 2451545.0) / 36525.0
        val l0 = 280.46646 + 36000.76983 * t + 0.0003032 * t * t
        val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
        val c = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
            (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        return l0 + c - 0.00569 - 0.00478 * sin(omega)
    }

    /**
     * 2440587.5 is the Julian day of 1970-01-01T00:00Z.
     */
    private fun toJulianDay(instant: Instant): Double = instant.toEpochMilli() / 86_400_000.0 + 2440587.5

    private fun fromJulianDay(jd: Double): Instant = Instant.ofEpochMilli(((jd - 2440587.5) * 86_400_000.0).toLong())
}
