package com.evvorio.app.calculation

import com.evvorio.app.domain.model.JianchuGod
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.QimenDoor
import com.evvorio.app.domain.model.QimenStar
import com.evvorio.app.domain.model.XunKong
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate
import java.time.LocalTime

/**
 * The local calculations against dates worked out by hand: 1990-06-15 is a 辛亥 day after 芒种,
 * 2024-02-10 a 甲辰 day after 立春 (2024-02-04) and the first day of the lunar year.
 */
class CalculationTest {

    private fun Pillar.text() = stem.chinese + branch.chinese

    @Test
    fun baziChartOfAKnownBirth() {
        val chart = BaziCalculator().calculate(LocalDate.of(1990, 6, 15), LocalTime.of(12, 0))
        assertEquals(
            listOf("庚午", "壬午", "辛亥", "甲午"),
            listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar).map { it.text() }
        )
    }

    @Test
    fun qimenChart() {
        // 立春 下元 (甲辰 day) gives 阳遁二局; the 庚午 hour lies in the 甲子 xun, whose 戊 sits in palace 2.
        val chart = QimenCalculator().calculate(LocalDate.of(2024, 2, 10), LocalTime.of(12, 0))
        with(chart.fourPillars) {
            assertEquals("甲辰丙寅甲辰庚午", yearStem + yearBranch + monthStem + monthBranch + dayStem + dayBranch + hourStem + hourBranch)
        }
        assertEquals("阳遁", chart.yinYang)
        assertEquals(2, chart.numericPattern)
        assertEquals(QimenStar.RUI, chart.zhiFu)
        assertEquals(QimenDoor.SI, chart.zhiShi)
        assertEquals("戌亥", chart.xunKong)
        assertEquals(9, chart.palaces.size)
        // Doors and spirits turn over the eight outer palaces; the centre holds neither.
        val (centre, outer) = chart.palaces.partition { it.position.index == 5 }
        assertEquals(listOf(null, null), listOf(centre.single().door, centre.single().spirit))
        assertEquals(8, outer.mapNotNull { it.door }.toSet().size)
        assertEquals(8, outer.mapNotNull { it.spirit }.toSet().size)
    }

    @Test
    fun qimenChartInEarlyJanuaryFollowsTheWinterSolstice() {
        // 2024-01-03 is a 丙寅 day, before 小寒 (01-06): 冬至 上元 gives 阳遁一局.
        val chart = QimenCalculator().calculate(LocalDate.of(2024, 1, 3), LocalTime.of(12, 0))
        assertEquals("阳遁", chart.yinYang)
        assertEquals(1, chart.numericPattern)
    }

    @Test
    fun xunKongFollowsTheDayStem() {
        assertEquals(XunKong.DING_MAO, XunKong.fromDayStem(3))
    }

    @Test
    fun liurenChart() {
        val chart = LiurenCalculator().calculate(LocalDate.of(2024, 2, 10), LocalTime.of(12, 0))
        assertEquals(
            listOf("丙寅", "丁卯", "戊辰", "己巳", "庚午", "辛未"),
            chart.sixLines.map { it.stem.chinese + it.branch.chinese }
        )
        // 戊辰 is the only line whose stem and branch share an element.
        assertEquals(2, chart.mainPalace)
    }

    @Test
    fun zeriMonth() {
        val month = ZeriCalculator().calculateMonth(2024, 2)
        assertEquals(29, month.size)
        // 2-01 乙未 in the 丑 month clashes it; 立春 (2-04) repeats the day before; 2-10 甲辰 in the 寅 month.
        assertEquals(JianchuGod.PO, month[0].jianchuGod)
        assertEquals(JianchuGod.CHENG, month[2].jianchuGod)
        assertEquals(JianchuGod.CHENG, month[3].jianchuGod)
        assertEquals(JianchuGod.MAN, month[9].jianchuGod)
    }

    @Test
    fun moonPhaseOfAKnownDate() {
        // Full moon 2024-04-23 23:49 UTC, new moon (solar eclipse) 2024-04-08 18:21 UTC.
        assertEquals(MoonPhaseCalculator.MoonPhase.FULL_MOON, MoonPhaseCalculator.getMoonPhase(LocalDate.of(2024, 4, 24)))
        assertEquals(MoonPhaseCalculator.MoonPhase.NEW_MOON, MoonPhaseCalculator.getMoonPhase(LocalDate.of(2024, 4, 8)))
        // Full moon 2024-06-22 01:08 UTC: the evection term's sign moves the age by about 0.2 days.
        assertEquals(14.88, MoonPhaseCalculator.getMoonAge(LocalDate.of(2024, 6, 22)), 0.1)
    }

    @Test
    fun solarTermDate() {
        assertEquals(LocalDate.of(2024, 2, 4), ChineseCalendar.getSolarTermDate(2024, 2))
        assertEquals(2023, ChineseCalendar.getBaziYear(2024, 2, 3))
        assertEquals(2024, ChineseCalendar.getBaziYear(2024, 2, 4))
    }

    @Test
    fun lunarDate() {
        assertEquals(LunarDate(2024, 1, 1), ChineseCalendar.gregorianToLunar(LocalDate.of(2024, 2, 10)))
        assertEquals(LunarDate(2023, 2, 1, isLeapMonth = true), ChineseCalendar.gregorianToLunar(LocalDate.of(2023, 3, 22)))
    }
}
