/*
 * Turns a birth date, time and gender into a four-pillar chart, then derives the data shown with
 * it: a ten-god list, five-element counts, ten luck periods with the yearly pillars of one of
 * them, and a set of shen sha markers. calculate drives the flow. ChineseCalendar supplies the
 * year, month-branch, day and hour indices, and the companion tables turn the year and day stems
 * into month and hour stems. The finished pillars then feed the ten-god, element, dayun and shen
 * sha steps in that order. The public period helpers reuse the same lookup rules to test a natal
 * chart against a single year, month or day pillar, or to test a luck period, and
 * mergeShenShaResults combines such results. The class keeps no mutable state; its one read of the
 * system clock is inside calculateDayun.
 */
package com.evvorio.app.calculation

import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.Branch
import com.evvorio.app.domain.model.Dayun
import com.evvorio.app.domain.model.DayunData
import com.evvorio.app.domain.model.FiveElementsBalance
import com.evvorio.app.domain.model.Liunian
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.PillarPosition
import com.evvorio.app.domain.model.ShenSha
import com.evvorio.app.domain.model.ShenShaResult
import com.evvorio.app.domain.model.ShenShaType
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.domain.model.enums.TenGod
import com.evvorio.app.domain.model.enums.Yinyang

import java.time.LocalDate
import java.time.LocalTime
import java.time.temporal.ChronoUnit

/**
 * 八字计算引擎
 * 使用 ChineseCalendar 进行历法换算。
 */
class BaziCalculator {

    /**
     * Lookup tables shared by every instance. Both stem-start tables repeat every five keys, so
     * stem indices i and i+5 share a start. For example, year stem 0 or 5 starts the first month
     * at stem index 2, and day stem 1 or 6 starts the first hour at stem index 2. Keys run 0..9;
     * an index outside that range misses the map and the callers fall back to 0.
     */
    companion object {
        // ══════════════════════════════════════════════════════════════════════
        // 常量表
        // ══════════════════════════════════════════════════════════════════════

        // 五虎遁: 年干索引 → 寅月天干索引
        private val monthStemStartTable = mapOf(
            0 to 2, 1 to 4, 2 to 6, 3 to 8,
            4 to 0, 5 to 2, 6 to 4, 7 to 6, 8 to 8, 9 to 0
        )

        private val dayStemCycle = listOf(
            StemType.JIA, StemType.YI, StemType.BING, StemType.DING, StemType.WU,
            StemType.JI, StemType.GENG, StemType.XIN, StemType.REN, StemType.GUI
        )

        private val dayBranchCycle = listOf(
            BranchType.ZI, BranchType.CHOU, BranchType.YIN, BranchType.MAO,
            BranchType.CHEN, BranchType.SI, BranchType.WU, BranchType.WEI,
            BranchType.SHEN, BranchType.YOU, BranchType.XU, BranchType.HAI
        )

        // 五鼠遁: 日干索引 → 子时天干索引
        private val hourStemStartTable = mapOf(
            0 to 0, 1 to 2, 2 to 4, 3 to 6, 4 to 8,
            5 to 0, 6 to 2, 7 to 4, 8 to 6, 9 to 8
        )
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 公开 API
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * 根据出生信息计算八字
     */
    fun calculate(
        birthDate: LocalDate,
        birthTime: LocalTime,
        gender: Gender = Gender.MALE
    ): BaziChart {
        // 1. 四柱计算
        // 以立春为界确定八字年份
        val yearOffset = ChineseCalendar.getBaziYear(
            birthDate.year, birthDate.monthValue, birthDate.dayOfMonth
        ) - 4
        // The double modulo keeps both indices non-negative when yearOffset is negative, because
        // Kotlin's % keeps the sign of the dividend. Example: a bazi year of 2024 gives offset
        // 2020, stem (2020%10)=0 and branch (2020%12)=4. A bazi year of 3 gives offset -1, stem
        // (-1+10)%10=9 and branch (-1+12)%12=11.
        val yearStemIndex = (yearOffset % 10 + 10) % 10
        val yearBranchIndex = (yearOffset % 12 + 12) % 12
        // 以节为界确定月建的地支
        val monthBranchIndex = ChineseCalendar.getMonthBranchBySolarTerm(
            birthDate.year, birthDate.monthValue, birthDate.dayOfMonth
        )
        // Needs the year stem index from above, so it must run after the bazi-year step. Example:
        // year stem index 0 has start 2. Month branch index 4 is (4-2+12)%12=2 steps past branch
        // index 2, so the month stem is (2+2)%10=4. Month branch index 1 gives (1-2+12)%12=11 and
        // stem (2+11)%10=3.
        val monthStemIndex = getMonthStemIndex(yearStemIndex, monthBranchIndex)
        // Only the civil date is passed for the day pillar, so every birth time on one date shares
        // the same day stem and branch.
        val dayStemIndex = ChineseCalendar.getDayStemIndex(
            birthDate.year, birthDate.monthValue, birthDate.dayOfMonth
        )
        val dayBranchIndex = ChineseCalendar.getDayBranchIndex(
            birthDate.year, birthDate.monthValue, birthDate.dayOfMonth
        )
        // Only the hour field is passed, so minutes never move the hour branch. The returned index
        // is used both as the branch index and as the offset added to the hour-stem start.
        val hourBranchIndex = ChineseCalendar.getTimePeriodIndex(birthTime.hour)
        // Needs the day stem index, so it must follow the day lookup above.
        val hourStemIndex = getHourStemIndex(dayStemIndex, hourBranchIndex)

        // Each index is a position in the enum's values() array. The index schemes of
        // ChineseCalendar and the start tables must therefore follow the enum declaration order.
        // An index outside the array throws ArrayIndexOutOfBoundsException rather than wrapping.
        val yearPillar = createPillar("年柱", StemType.values()[yearStemIndex],
            BranchType.values()[yearBranchIndex], PillarPosition.YEAR)
        val monthPillar = createPillar("月柱",
            StemType.values()[monthStemIndex],
            BranchType.values()[monthBranchIndex],
            PillarPosition.MONTH)
        val dayPillar = createPillar("日柱",
            StemType.values()[dayStemIndex],
            BranchType.values()[dayBranchIndex],
            PillarPosition.DAY)
        val hourPillar = createPillar("时柱",
            StemType.values()[hourStemIndex],
            BranchType.values()[hourBranchIndex],
            PillarPosition.HOUR)

        // 2. 十神计算
        val tenGods = calculateTenGods(dayPillar.stem, listOf(
            yearPillar, monthPillar, dayPillar, hourPillar
        ))

        // 3. 五行统计
        val fiveElementsBalance = calculateFiveElements(
            yearPillar, monthPillar, dayPillar, hourPillar
        )

        // 4. 大运计算
        val dayun = calculateDayun(
            birthDate, monthPillar, dayPillar.stem,
            yearPillar.stem, gender
        )

        // 5. 神煞计算
        val initialChart = BaziChart(
            yearPillar = yearPillar,
            monthPillar = monthPillar,
            dayPillar = dayPillar,
            hourPillar = hourPillar,
            dayMaster = dayPillar.stem,
            tenGods = tenGods,
            fiveElements = fiveElementsBalance,
            dayunData = dayun
        )
        // The shen sha rules read pillars only through a BaziChart, so this first chart is built
        // without a shen sha result and relies on the constructor default for that field. It
        // serves only as input to calculateShenSha.
        val shenShas = calculateShenSha(initialChart)

        // A second chart is built with the same pillars, ten gods, element counts and dayun data,
        // plus the shen sha result, rather than changing initialChart.
        return BaziChart(
            yearPillar = yearPillar,
            monthPillar = monthPillar,
            dayPillar = dayPillar,
            hourPillar = hourPillar,
            dayMaster = dayPillar.stem,
            tenGods = tenGods,
            fiveElements = fiveElementsBalance,
            dayunData = dayun,
            shenShaResult = shenShas
        )
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 四柱辅助计算
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * 月干: 五虎遁，由年干得寅月天干，再按月支距寅月的差额推算
     */
    private fun getMonthStemIndex(yearStemIndex: Int, monthBranchIndex: Int): Int {
        // 月支转差额索引: 寅月=0, 卯月=1, ..., 子月=10, 丑月=11
        return ((monthStemStartTable[yearStemIndex] ?: 0) + (monthBranchIndex - 2 + 12) % 12) % 10
    }

    /**
     * 时干: 五鼠遁，由日干得子时天干，再按时支推算
     */
    private fun getHourStemIndex(dayStemIndex: Int, hourBranchIndex: Int): Int {
        // Example: day stem index 3 has start 6, and hour branch index 5 gives (6+5)%10=1. A day
        // stem index outside 0..9 misses the table and starts from 0.
        return ((hourStemStartTable[dayStemIndex] ?: 0) + hourBranchIndex) % 10
    }

    /**
     * Wraps the two enum values in Stem and Branch objects. calculate uses it for all four natal
     * pillars, while calculateShenShaWithDayun builds Pillar directly from Stem and Branch objects
     * it already holds.
     */
    private fun createPillar(
        name: String,
        stem: StemType,
        branch: BranchType,
        position: PillarPosition
    ): Pillar {
        return Pillar(
            name = name,
            stem = Stem(stem),
            branch = Branch(branch),
            position = position
        )
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 十神计算
    // ══════════════════════════════════════════════════════════════════════════
    private fun calculateTenGods(
        dayMaster: Stem,
        pillars: List<Pillar>
    ): List<TenGod> {
        // The list starts with the four stem gods in pillar order and continues with the gods of
        // each pillar's hidden stems, also in pillar order. Its third entry compares the day
        // master with itself, so it is always BIPIN. The length is 4 plus the total hidden-stem
        // count, so only the first four positions are fixed.
        val dmElement = dayMaster.element
        val dmYinyang = dayMaster.yinyang

        // Local copy of the rule in calculateTenGod below: edits to one must be repeated in the
        // other. targetElement and targetYinyang carry the day master's values, and targetStem is
        // the stem being classified.
        fun getTenGod(targetElement: Element, targetYinyang: Yinyang, targetStem: Stem): TenGod {
            val stemElement = targetStem.element
            val stemYinYang = targetStem.yinyang

            return if (stemElement == targetElement) {
                if (stemYinYang == targetYinyang) TenGod.BIPIN else TenGod.JIECAI
            } else {
                val elementCycle = Element.values()
                val dmIndex = elementCycle.indexOf(targetElement)
                val otherIndex = elementCycle.indexOf(stemElement)
                // Distance in Element declaration order from the day master's element to the other
                // element. It always lands in 1..4 because equal elements were handled above.
                // Example: day master index 1 and other index 0 give (0-1+5)%5=4, which is PIANYIN
                // when the yinyang matches and ZHENGYIN otherwise.
                val cycle = (otherIndex - dmIndex + 5) % 5

                when (cycle) {
                    1 -> if (stemYinYang == targetYinyang) TenGod.SHISHEN else TenGod.SHANGGUAN
                    2 -> if (stemYinYang == targetYinyang) TenGod.PIANCAI else TenGod.ZHENGCAI
                    3 -> if (stemYinYang == targetYinyang) TenGod.QIGUAN else TenGod.ZHENGGUAN
                    4 -> if (stemYinYang == targetYinyang) TenGod.PIANYIN else TenGod.ZHENGYIN
                    else -> TenGod.BIPIN
                }
            }
        }

        // Filled in two passes, all stems first and then all hidden stems, which produces the
        // ordering described above.
        val tenGods = mutableListOf<TenGod>()

        // 天干十神
        for (pillar in pillars) {
            // The day pillar is included here, so its stem is classified against itself.
            tenGods.add(getTenGod(dmElement, dmYinyang, pillar.stem))
        }

        // 藏干十神
        for (pillar in pillars) {
            for (hiddenStemType in pillar.branch.hiddenStems) {
                // Hidden stems arrive as StemType values, so each is wrapped in Stem to read its
                // element and yinyang.
                tenGods.add(getTenGod(dmElement, dmYinyang, Stem(hiddenStemType)))
            }
        }

        return tenGods
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 五行统计 (基于四柱天干地支及藏干)
    // ══════════════════════════════════════════════════════════════════════════
    private fun calculateFiveElements(
        yearPillar: Pillar,
        monthPillar: Pillar,
        dayPillar: Pillar,
        hourPillar: Pillar
    ): FiveElementsBalance {
        // Counts occurrences with equal weight. Each pillar adds one for its stem, one for its
        // branch and one for each hidden stem, so the five counts sum to 8 plus the number of
        // hidden stems.
        var wood = 0
        var fire = 0
        var earth = 0
        var metal = 0
        var water = 0

        val pillars = listOf(yearPillar, monthPillar, dayPillar, hourPillar)
        for (pillar in pillars) {
            // 天干
            when (pillar.stem.element) {
                Element.WOOD -> wood++
                Element.FIRE -> fire++
                Element.EARTH -> earth++
                Element.METAL -> metal++
                Element.WATER -> water++
            }
            // 地支
            when (pillar.branch.element) {
                Element.WOOD -> wood++
                Element.FIRE -> fire++
                Element.EARTH -> earth++
                Element.METAL -> metal++
                Element.WATER -> water++
            }
            // 藏干
            for (hiddenStemType in pillar.branch.hiddenStems) {
                // Hidden stems are counted on top of the branch's own element. A branch whose
                // hidden stems share its element therefore adds to that element more than once.
                when (hiddenStemType.element) {
                    Element.WOOD -> wood++
                    Element.FIRE -> fire++
                    Element.EARTH -> earth++
                    Element.METAL -> metal++
                    Element.WATER -> water++
                }
            }
        }

        // Arguments are positional in the order wood, fire, earth, metal, water, matching the
        // local counters.
        return FiveElementsBalance(wood, fire, earth, metal, water)
    }

    /**
     * 计算单个天干相对日主的十神
     */
    fun calculateTenGod(stem: Stem, dayMaster: Stem): TenGod {
        // Same classification as the local getTenGod. Equal elements give BIPIN or JIECAI by
        // yinyang. Otherwise the Element-order distance 1..4 picks a pair, and a matching yinyang
        // picks the first member of it. Example: a stem two elements ahead of the day master with
        // the opposite yinyang gives ZHENGCAI.
        val dmElement = dayMaster.element
        val dmYinyang = dayMaster.yinyang
        val targetElement = stem.element
        val targetYinyang = stem.yinyang

        return if (targetElement == dmElement) {
            if (targetYinyang == dmYinyang) TenGod.BIPIN else TenGod.JIECAI
        } else {
            val elementCycle = Element.values()
            val dmIndex = elementCycle.indexOf(dmElement)
            val otherIndex = elementCycle.indexOf(targetElement)
            val cycle = (otherIndex - dmIndex + 5) % 5

            when (cycle) {
                1 -> if (targetYinyang == dmYinyang) TenGod.SHISHEN else TenGod.SHANGGUAN
                2 -> if (targetYinyang == dmYinyang) TenGod.PIANCAI else TenGod.ZHENGCAI
                3 -> if (targetYinyang == dmYinyang) TenGod.QIGUAN else TenGod.ZHENGGUAN
                4 -> if (targetYinyang == dmYinyang) TenGod.PIANYIN else TenGod.ZHENGYIN
                else -> TenGod.BIPIN
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 大运计算
    // 阳男阴女→顺排，阴男阳女→逆排
    // 起运年龄=(距离天数+1)÷3 取整，限定在 0~10
    // ══════════════════════════════════════════════════════════════════════════
    fun calculateDayun(
        birthDate: LocalDate,
        monthPillar: Pillar,
        dayMaster: Stem,
        yearStem: Stem = Stem(StemType.JIA),
        gender: Gender = Gender.MALE
    ): DayunData {
        // Builds ten consecutive ten-year luck periods stepping away from the month pillar. It
        // then marks the period that contains the current calendar-year age and attaches that
        // period's yearly pillars. The first period is already one step from the month pillar,
        // never the month pillar itself.
        val birthYear = birthDate.year
        // Direction depends on the year stem's yinyang and on gender. With the default JIA year
        // stem only gender varies it. Any gender value other than MALE or FEMALE falls into the
        // reverse order.
        val yearStemYinYang = yearStem.type.yinyang

        // 阳男阴女顺排，阴男阳女逆排
        val isForward = (yearStemYinYang == Yinyang.YANG && gender == Gender.MALE) ||
                        (yearStemYinYang == Yinyang.YIN && gender == Gender.FEMALE)

        // Both indices come from the enum's index property. The branch index is looked up in
        // branchCycle, and the stem index is stepped directly modulo 10.
        val monthBranchIndex = monthPillar.branch.type.index
        val monthStemIndex = monthPillar.stem.type.index

        // 自寅月起的地支索引顺序
        val branchCycle = listOf(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 1)

        // Position of the month branch in a cycle that begins at branch index 2. Stepping through
        // this list equals adding or subtracting the step modulo 12. Example: month branch index 4
        // sits at position 2, so forward step 1 gives branchCycle[3]=5 and reverse step 1 gives
        // branchCycle[1]=3.
        val monthBranchPos = branchCycle.indexOf(monthBranchIndex)

        // 起运年龄计算：节气法
        val qiyunAge = calculateQiyunAge(birthDate, isForward)

        val dayunList = mutableListOf<Dayun>()

        // i runs 0..9 and step starts at 1. Period i is therefore i+1 steps away from the month
        // pillar, and the tenth period is ten steps away.
        for (i in 0 until 10) {
            val step = i + 1
            val branchTypeIndex = if (isForward) {
                branchCycle[(monthBranchPos + step) % 12]
            } else {
                // Adding 12 before the modulo keeps the reverse position non-negative. Example:
                // position 0 with step 1 gives (0-1+12)%12=11, which is branchCycle[11]=1.
                branchCycle[(monthBranchPos - step + 12) % 12]
            }
            val branchType = BranchType.values()[branchTypeIndex]

            // Stems step in the same direction modulo 10. Example: stem index 9 forward by 1 gives
            // 0, and stem index 0 backward by 1 gives (0-1+10)%10=9.
            val stemTypeIndex = if (isForward) {
                (monthStemIndex + step) % 10
            } else {
                (monthStemIndex - step + 10) % 10
            }
            val stemType = StemType.values()[stemTypeIndex]

            // Periods are contiguous and inclusive. With a start age of 3, period 0 covers 3..12,
            // period 1 covers 13..22 and period 9 covers 93..102.
            val startAge = qiyunAge + i * 10
            val endAge = startAge + 9

            dayunList.add(Dayun(
                startAge = startAge,
                endAge = endAge,
                stem = Stem(stemType),
                branch = Branch(branchType),
                index = i
            ))
        }

        // 计算当前年龄，确定当前大运 (找不到时默认第一个)
        val currentAge = LocalDate.now().year - birthYear

        // currentAge is only the difference of calendar years from the system date, so it ignores
        // whether the birthday has passed. When no period contains it, for example when it is
        // below the first start age, index 0 is used, which keeps the lookup below in range.
        val currentDayunIndex = dayunList.indexOfFirst {
            currentAge >= it.startAge && currentAge <= it.endAge
        }.let { if (it < 0) 0 else it }

        // 计算流年 (默认当前大运)
        val liunians = calculateLiuniansForDayun(dayunList[currentDayunIndex], birthYear)

        // dayuns always holds ten entries, and dayunIndex is always a valid position in it.
        return DayunData(
            dayuns = dayunList,
            dayunIndex = currentDayunIndex,
            liunians = liunians
        )
    }

    /**
     * 起运年龄计算 (节气法)
     * 规则: (出生日与相邻节气的天数 + 1) ÷ 3 取整，限定在 0~10 岁
     */
    private fun calculateQiyunAge(birthDate: LocalDate, isForward: Boolean): Int {
        // Picks the solar-term date that bounds the birth on the side given by direction.
        // getSolarTermDate returns one date for a year and month. Going forward, that date is used
        // only when strictly after the birth, otherwise the next month's term is used. Going in
        // reverse, that date is used when on or before the birth, otherwise the previous month's
        // term is used. A birth on the term date itself measures 0 days in reverse and reaches the
        // next month's term going forward.
        val reference: LocalDate = if (isForward) {
            // 顺排：找下一个节气
            val nextSolarTerm = ChineseCalendar.getSolarTermDate(
                birthDate.year, birthDate.monthValue
            )
            if (nextSolarTerm.isAfter(birthDate)) {
                nextSolarTerm
            } else {
                // 本月节气已过：取下个月的节气
                val nextMonth = birthDate.plusMonths(1)
                // plusMonths and minusMonths carry the year across, so a December birth looks up
                // January of the next year and a January birth looks up December of the previous
                // year.
                ChineseCalendar.getSolarTermDate(nextMonth.year, nextMonth.monthValue)
            }
        } else {
            // 逆排：找上一个节气
            val prevSolarTerm = ChineseCalendar.getSolarTermDate(
                birthDate.year, birthDate.monthValue
            )
            if (prevSolarTerm.isAfter(birthDate)) {
                // 本月节气未到：取上个月的节气
                val prevMonth = birthDate.minusMonths(1)
                ChineseCalendar.getSolarTermDate(prevMonth.year, prevMonth.monthValue)
            } else {
                prevSolarTerm
            }
        }

        // abs makes the count independent of direction. The reverse reference lies on or before
        // the birth date, where between returns zero or a negative count.
        val days = kotlin.math.abs(
            ChronoUnit.DAYS.between(birthDate, reference)
        ).toInt()
        // Integer division: 0 or 1 day gives 0, 2 to 4 days give 1, 10 days give 3, and 29 days
        // give 10. Larger counts are capped at 10, and the lower bound of 0 is already met because
        // days is non-negative.
        return ((days + 1) / 3).coerceIn(0, 10)
    }

    /**
     * 计算指定大运的流年
     */
    fun calculateLiuniansForDayun(
        dayun: Dayun,
        birthYear: Int
    ): List<Liunian> {
        // Lists the ten calendar years starting at birthYear plus the period's start age. Each
        // year gets a stem and branch derived from the plain year number, with no solar-term
        // boundary applied.
        val liunianList = mutableListOf<Liunian>()
        val startYear = birthYear + dayun.startAge

        for (i in 0 until 10) {
            // age holds startYear + i, a calendar year. The Liunian's age field is that year minus
            // birthYear.
            val age = startYear + i
            // Skips years before the birth year, which only a negative start age could produce.
            // Periods built by calculateDayun start at 0 or later, so they always yield ten
            // entries.
            if (age >= birthYear) {
                // The two formulas share one anchor, because year-4 and year-1984 differ by 1980,
                // a multiple of both 10 and 12. Example: 2024 gives stem 2020%10=0 and branch
                // 40%12=4, matching the year-pillar formula in calculate. The double modulo keeps
                // years before the anchor non-negative.
                val stemIndex = ((age - 4) % 10 + 10) % 10
                val branchIndex = ((age - 1984) % 12 + 12) % 12

                liunianList.add(Liunian(
                    year = age,
                    stem = Stem(StemType.values()[stemIndex]),
                    branch = Branch(BranchType.values()[branchIndex]),
                    age = age - birthYear
                ))
            }
        }
        return liunianList
    }

    /**
     * 切换大运时获取对应流年
     */
    fun getLiunians(
        dayunIndex: Int,
        dayuns: List<Dayun>,
        birthYear: Int
    ): List<Liunian> {
        // Used when a different luck period is selected. An index outside the list returns an
        // empty list instead of throwing; otherwise the call delegates with the same birth year.
        if (dayunIndex < 0 || dayunIndex >= dayuns.size) return emptyList()
        return calculateLiuniansForDayun(dayuns[dayunIndex], birthYear)
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 神煞计算
    // ══════════════════════════════════════════════════════════════════════════
    fun calculateShenSha(chart: BaziChart): ShenShaResult {
        // Runs each natal rule in a fixed order, so all keeps that order. Every rule adds at most
        // one entry, except the twelve-stage rule, which can add one per pillar. The entries are
        // then split by isAuspicious, so shens and shas together hold exactly the items of all.
        val shenShas = mutableListOf<ShenSha>()

        // 1. 驿马
        calculateYima(chart)?.let { shenShas.add(it) }
        // 2. 桃花
        calculateTaohua(chart)?.let { shenShas.add(it) }
        // 3. 文昌
        calculateWenchang(chart)?.let { shenShas.add(it) }
        // 4. 羊刃
        calculateYangren(chart)?.let { shenShas.add(it) }
        // 5. 将星
        calculateJiangxing(chart)?.let { shenShas.add(it) }
        // 6. 华盖
        calculateHuagai(chart)?.let { shenShas.add(it) }
        // 7. 劫煞
        calculateJiesha(chart)?.let { shenShas.add(it) }
        // 8. 灾煞
        calculateZaisha(chart)?.let { shenShas.add(it) }
        // 9. 亡神
        calculateWangshen(chart)?.let { shenShas.add(it) }
        // 10. 天乙贵人
        calculateTianyiGuiren(chart)?.let { shenShas.add(it) }
        // 11. 福星贵人
        calculateFuxingGuiren(chart)?.let { shenShas.add(it) }
        // 12. 学堂
        calculateXuetang(chart)?.let { shenShas.add(it) }
        // 13. 词馆
        calculateCiguan(chart)?.let { shenShas.add(it) }
        // 14. 天德
        calculateTiande(chart)?.let { shenShas.add(it) }
        // 15. 月德
        calculateYuede(chart)?.let { shenShas.add(it) }
        // 16. 金舆
        calculateJinyu(chart)?.let { shenShas.add(it) }
        // 17. 禄
        calculateLu(chart)?.let { shenShas.add(it) }
        // 18. 魁罡
        calculateKuigang(chart)?.let { shenShas.add(it) }
        // 19. 三奇
        calculateSanqi(chart)?.let { shenShas.add(it) }
        // 20. 十二长生
        calculateShichang(chart).forEach { shenShas.add(it) }

        val auspicious = shenShas.filter { it.isAuspicious }
        val malefic = shenShas.filter { !it.isAuspicious }

        return ShenShaResult(
            shens = auspicious,
            shas = malefic,
            all = shenShas
        )
    }

    // 驿马: 申子辰马在寅, 亥卯未马在巳, 寅午戌马在申, 巳酉丑马在亥
    private fun calculateYima(chart: BaziChart): ShenSha? {
        // Keyed by the year branch and checked against the month, day and hour branches only, so
        // the year pillar itself is never reported. Example: a ZI year looks for YIN.
        val yearBranch = chart.yearPillar.branch.type
        val yimaMap = mapOf(
            BranchType.SHEN to BranchType.YIN,
            BranchType.ZI to BranchType.YIN,
            BranchType.CHEN to BranchType.YIN,
            BranchType.YIN to BranchType.SHEN,
            BranchType.WU to BranchType.SHEN,
            BranchType.XU to BranchType.SHEN,
            BranchType.SI to BranchType.HAI,
            BranchType.YOU to BranchType.HAI,
            BranchType.CHOU to BranchType.HAI,
            BranchType.HAI to BranchType.SI,
            BranchType.MAO to BranchType.SI,
            BranchType.WEI to BranchType.SI
        )
        // The table lists all twelve branches, so this early exit applies only to a branch absent
        // from the table.
        val yima = yimaMap[yearBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(yima)) return null

        // When the target branch occurs in more than one pillar, indexOf reports only the
        // earliest, so month wins over day and day over hour. The contains check above leaves the
        // else arm unreachable.
        val pillarName = when (pillars.indexOf(yima)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        // The name and type identify the rule, pillar holds the display name found above, and
        // isAuspicious decides which list of the result receives it.
        return ShenSha(
            name = "驿马",
            type = ShenShaType.YIMA,
            description = "主迁移、变动、旅行",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 桃花: 申子辰见酉, 寅午戌见卯, 巳酉丑见午, 亥卯未见子
    private fun calculateTaohua(chart: BaziChart): ShenSha? {
        // Keyed by the day branch and checked against the year, month and hour branches. Example:
        // a ZI day branch looks for YOU, and a YOU in both the year and the hour is reported as
        // 年柱.
        val dayBranch = chart.dayPillar.branch.type
        val taohuaMap = mapOf(
            BranchType.SHEN to BranchType.YOU,
            BranchType.ZI to BranchType.YOU,
            BranchType.CHEN to BranchType.YOU,
            BranchType.YIN to BranchType.MAO,
            BranchType.WU to BranchType.MAO,
            BranchType.XU to BranchType.MAO,
            BranchType.SI to BranchType.WU,
            BranchType.YOU to BranchType.WU,
            BranchType.CHOU to BranchType.WU,
            BranchType.HAI to BranchType.ZI,
            BranchType.MAO to BranchType.ZI,
            BranchType.WEI to BranchType.ZI
        )
        val taohua = taohuaMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.monthPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(taohua)) return null

        val pillarName = when (pillars.indexOf(taohua)) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "桃花",
            type = ShenShaType.TAOHUA,
            description = "主姻缘、桃花运",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 文昌: 甲乙巳午报圣知，丙戊申宫丁已鸡，庚猪辛鼠壬逢虎，癸人见卯入云梯
    private fun calculateWenchang(chart: BaziChart): ShenSha? {
        // Keyed by the year pillar's stem and checked against the month, day and hour branches.
        // Example: a BING year stem looks for SHEN.
        val dayStem = chart.yearPillar.stem.type
        val wenchangMap = mapOf(
            StemType.JIA to BranchType.SI, StemType.YI to BranchType.WU,
            StemType.BING to BranchType.SHEN, StemType.DING to BranchType.YOU,
            StemType.WU to BranchType.SHEN, StemType.JI to BranchType.YOU,
            StemType.GENG to BranchType.HAI, StemType.XIN to BranchType.ZI,
            StemType.REN to BranchType.YIN, StemType.GUI to BranchType.MAO
        )
        val wenchang = wenchangMap[dayStem] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(wenchang)) return null

        val pillarName = when (pillars.indexOf(wenchang)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "文昌",
            type = ShenShaType.WENCHANG,
            description = "主学业、功名、文章",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 羊刃: 甲见卯, 乙见寅, 丙戊见午, 丁己见巳, 庚见酉, 辛见申, 壬见子, 癸见亥
    private fun calculateYangren(chart: BaziChart): ShenSha? {
        // Keyed by the day stem and checked against the year, month and hour branches. Example: a
        // GENG day stem looks for YOU. The entry is marked malefic, so it goes to shas.
        val dayStem = chart.dayPillar.stem.type
        val yangrenMap = mapOf(
            StemType.JIA to BranchType.MAO, StemType.YI to BranchType.YIN,
            StemType.BING to BranchType.WU, StemType.DING to BranchType.SI,
            StemType.WU to BranchType.WU, StemType.JI to BranchType.SI,
            StemType.GENG to BranchType.YOU, StemType.XIN to BranchType.SHEN,
            StemType.REN to BranchType.ZI, StemType.GUI to BranchType.HAI
        )
        val yangren = yangrenMap[dayStem] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.monthPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(yangren)) return null

        val pillarName = when (pillars.indexOf(yangren)) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "羊刃",
            type = ShenShaType.YANGREN,
            description = "主刚强、刀兵之灾",
            pillar = pillarName,
            isAuspicious = false
        )
    }

    // 将星: 申子辰见子, 寅午戌见午, 巳酉丑见酉, 亥卯未见卯
    private fun calculateJiangxing(chart: BaziChart): ShenSha? {
        // Keyed by the year branch and checked against the month, day and hour branches. ZI, WU,
        // YOU and MAO map to themselves, which is what lets this rule fire on the single-branch
        // chart in calculateShenShaWithDayun.
        val dayBranch = chart.yearPillar.branch.type
        val jiangxingMap = mapOf(
            BranchType.SHEN to BranchType.ZI,
            BranchType.ZI to BranchType.ZI,
            BranchType.CHEN to BranchType.ZI,
            BranchType.YIN to BranchType.WU,
            BranchType.WU to BranchType.WU,
            BranchType.XU to BranchType.WU,
            BranchType.SI to BranchType.YOU,
            BranchType.YOU to BranchType.YOU,
            BranchType.CHOU to BranchType.YOU,
            BranchType.HAI to BranchType.MAO,
            BranchType.MAO to BranchType.MAO,
            BranchType.WEI to BranchType.MAO
        )
        val jiangxing = jiangxingMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(jiangxing)) return null

        val pillarName = when (pillars.indexOf(jiangxing)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "将星",
            type = ShenShaType.JIANGXING,
            description = "主权威、领导力",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 华盖: 申子辰见辰, 寅午戌见戌, 巳酉丑见丑, 亥卯未见未
    private fun calculateHuagai(chart: BaziChart): ShenSha? {
        // Keyed by the year branch and checked against the month, day and hour branches. CHEN, XU,
        // CHOU and WEI map to themselves, so on the single-branch chart built by
        // calculateShenShaWithDayun these four branches always match.
        val dayBranch = chart.yearPillar.branch.type
        val huagaiMap = mapOf(
            BranchType.YIN to BranchType.XU, BranchType.WU to BranchType.XU, BranchType.XU to BranchType.XU,
            BranchType.HAI to BranchType.WEI, BranchType.MAO to BranchType.WEI, BranchType.WEI to BranchType.WEI,
            BranchType.SHEN to BranchType.CHEN, BranchType.ZI to BranchType.CHEN, BranchType.CHEN to BranchType.CHEN,
            BranchType.SI to BranchType.CHOU, BranchType.YOU to BranchType.CHOU, BranchType.CHOU to BranchType.CHOU
        )
        val huagai = huagaiMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(huagai)) return null

        val pillarName = when (pillars.indexOf(huagai)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "华盖",
            type = ShenShaType.HUAGAI,
            description = "主才艺、孤高、宗教缘",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 劫煞: 申子辰见巳, 寅午戌见亥, 巳酉丑见寅, 亥卯未见申
    private fun calculateJiesha(chart: BaziChart): ShenSha? {
        // Keyed by the year branch and checked against the month, day and hour branches. Example:
        // a YIN year looks for HAI. The entry is marked malefic.
        val dayBranch = chart.yearPillar.branch.type
        val jieshaMap = mapOf(
            BranchType.YIN to BranchType.HAI, BranchType.WU to BranchType.HAI, BranchType.XU to BranchType.HAI,
            BranchType.HAI to BranchType.SHEN, BranchType.MAO to BranchType.SHEN, BranchType.WEI to BranchType.SHEN,
            BranchType.SHEN to BranchType.SI, BranchType.ZI to BranchType.SI, BranchType.CHEN to BranchType.SI,
            BranchType.SI to BranchType.YIN, BranchType.YOU to BranchType.YIN, BranchType.CHOU to BranchType.YIN
        )
        val jiesha = jieshaMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(jiesha)) return null

        val pillarName = when (pillars.indexOf(jiesha)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "劫煞",
            type = ShenShaType.JIESHA,
            description = "主破财、官灾",
            pillar = pillarName,
            isAuspicious = false
        )
    }

    // 灾煞: 申子辰见午, 寅午戌见子, 巳酉丑见卯, 亥卯未见酉
    private fun calculateZaisha(chart: BaziChart): ShenSha? {
        // Same key and checked pillars as the rule above. Example: a SI year branch looks for MAO.
        val dayBranch = chart.yearPillar.branch.type
        val zaishaMap = mapOf(
            BranchType.SHEN to BranchType.WU, BranchType.ZI to BranchType.WU, BranchType.CHEN to BranchType.WU,
            BranchType.YIN to BranchType.ZI, BranchType.WU to BranchType.ZI, BranchType.XU to BranchType.ZI,
            BranchType.SI to BranchType.MAO, BranchType.YOU to BranchType.MAO, BranchType.CHOU to BranchType.MAO,
            BranchType.HAI to BranchType.YOU, BranchType.MAO to BranchType.YOU, BranchType.WEI to BranchType.YOU
        )
        val zaisha = zaishaMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(zaisha)) return null

        val pillarName = when (pillars.indexOf(zaisha)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "灾煞",
            type = ShenShaType.ZAISHA,
            description = "主灾祸、疾病",
            pillar = pillarName,
            isAuspicious = false
        )
    }

    // 亡神: 申子辰见亥, 寅午戌见巳, 巳酉丑见申, 亥卯未见寅
    private fun calculateWangshen(chart: BaziChart): ShenSha? {
        // Same key and checked pillars as the two rules above. Example: a HAI year branch looks
        // for YIN.
        val dayBranch = chart.yearPillar.branch.type
        val wangshenMap = mapOf(
            BranchType.YIN to BranchType.SI, BranchType.WU to BranchType.SI, BranchType.XU to BranchType.SI,
            BranchType.HAI to BranchType.YIN, BranchType.MAO to BranchType.YIN, BranchType.WEI to BranchType.YIN,
            BranchType.SHEN to BranchType.HAI, BranchType.ZI to BranchType.HAI, BranchType.CHEN to BranchType.HAI,
            BranchType.SI to BranchType.SHEN, BranchType.YOU to BranchType.SHEN, BranchType.CHOU to BranchType.SHEN
        )
        val wangshen = wangshenMap[dayBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(wangshen)) return null

        val pillarName = when (pillars.indexOf(wangshen)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "亡神",
            type = ShenShaType.WANGSHEN,
            description = "主诉讼、牢狱",
            pillar = pillarName,
            isAuspicious = false
        )
    }

    // 天乙贵人: 甲戊逢丑未, 乙己鼠猴乡, 丙丁猪鸡位, 壬癸兔蛇藏, 六辛逢马虎
    private fun calculateTianyiGuiren(chart: BaziChart): ShenSha? {
        // Keyed by the day stem and checked against all four branches, including the day branch
        // itself.
        val dayStem = chart.dayPillar.stem.type
        val guirenMap = mapOf(
            StemType.JIA to listOf(BranchType.CHOU, BranchType.WEI),      // 甲戊：丑未
            StemType.YI to listOf(BranchType.ZI, BranchType.SHEN),        // 乙己：子申
            StemType.BING to listOf(BranchType.HAI, BranchType.YOU),      // 丙丁：亥酉
            StemType.DING to listOf(BranchType.HAI, BranchType.YOU),      // 丁：亥酉
            StemType.WU to listOf(BranchType.CHOU, BranchType.WEI),       // 戊：丑未
            StemType.JI to listOf(BranchType.ZI, BranchType.SHEN),        // 己：子申
            StemType.GENG to listOf(BranchType.CHOU, BranchType.WEI),     // 庚：丑未
            StemType.XIN to listOf(BranchType.WU, BranchType.YIN),        // 辛：午寅
            StemType.REN to listOf(BranchType.MAO, BranchType.SI),        // 壬：卯巳
            StemType.GUI to listOf(BranchType.MAO, BranchType.SI)         // 癸：卯巳
        )
        val guiren = guirenMap[dayStem] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        // firstOrNull walks the stem's two candidates in table order, not pillar order, so the
        // first listed candidate wins when both occur. Example: a JIA day stem with WEI in the
        // year and CHOU in the hour reports 时柱, because CHOU is listed first.
        val matched = guiren.firstOrNull { it in pillars } ?: return null

        val pillarName = when (pillars.indexOf(matched)) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "日柱"
            3 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "天乙贵人",
            type = ShenShaType.TIANYI_GUIREN,
            description = "主功名、荣显、逢凶化吉",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 福星贵人: 甲丙见寅卯, 乙丁辛见亥子, 戊己庚壬癸见申酉
    private fun calculateFuxingGuiren(chart: BaziChart): ShenSha? {
        // Matches like the 天乙贵人 rule: day-stem key, all four branches, and the first listed
        // candidate present wins. Example: a GENG day stem with YOU in the month and SHEN in the
        // day reports 日柱, because SHEN is listed first.
        val dayStem = chart.dayPillar.stem.type
        val fuxingMap = mapOf(
            StemType.JIA to listOf(BranchType.YIN, BranchType.MAO),
            StemType.BING to listOf(BranchType.YIN, BranchType.MAO),
            StemType.YI to listOf(BranchType.HAI, BranchType.ZI),
            StemType.DING to listOf(BranchType.HAI, BranchType.ZI),
            StemType.WU to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.JI to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.REN to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.GUI to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.GENG to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.XIN to listOf(BranchType.HAI, BranchType.ZI)
        )
        val fuxing = fuxingMap[dayStem] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        val matched = fuxing.firstOrNull { it in pillars } ?: return null

        val pillarName = when (pillars.indexOf(matched)) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "日柱"
            3 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "福星贵人",
            type = ShenShaType.FUXING_GUIREN,
            description = "主福气、平安",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 学堂 (以年干查): 甲见亥, 乙见子, 丙见寅, 丁见卯, 戊己见午, 庚见申, 辛见酉, 壬见子, 癸见丑
    private fun calculateXuetang(chart: BaziChart): ShenSha? {
        // Keyed by the year stem and checked against the month, day and hour branches. Example: a
        // JI year stem looks for WU.
        val timeStem = chart.yearPillar.stem.type
        val xuetangMap = mapOf(
            StemType.JIA to BranchType.HAI,
            StemType.YI to BranchType.ZI,
            StemType.BING to BranchType.YIN,
            StemType.DING to BranchType.MAO,
            StemType.WU to BranchType.WU,
            StemType.JI to BranchType.WU,
            StemType.GENG to BranchType.SHEN,
            StemType.XIN to BranchType.YOU,
            StemType.REN to BranchType.ZI,
            StemType.GUI to BranchType.CHOU
        )
        val xuetang = xuetangMap[timeStem] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(xuetang)) return null

        val pillarName = when (pillars.indexOf(xuetang)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "学堂",
            type = ShenShaType.XUETANG,
            description = "主学业、聪明",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 词馆 (以年干查): 甲戊壬见申, 乙己癸见酉, 丙庚见巳, 丁辛见午
    private fun calculateCiguan(chart: BaziChart): ShenSha? {
        // Keyed by the year stem and checked against the month, day and hour branches. Example: a
        // GENG year stem looks for SI.
        val timeStem = chart.yearPillar.stem.type
        val ciguanMap = mapOf(
            StemType.JIA to BranchType.SHEN,
            StemType.YI to BranchType.YOU,
            StemType.BING to BranchType.SI,
            StemType.DING to BranchType.WU,
            StemType.WU to BranchType.SHEN,
            StemType.JI to BranchType.YOU,
            StemType.GENG to BranchType.SI,
            StemType.XIN to BranchType.WU,
            StemType.REN to BranchType.SHEN,
            StemType.GUI to BranchType.YOU
        )
        val ciguan = ciguanMap[timeStem] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(ciguan)) return null

        val pillarName = when (pillars.indexOf(ciguan)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "词馆",
            type = ShenShaType.CIGUAN,
            description = "主文采、口才",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 天德: 以年支查对应地支，见于月、日、时支
    private fun calculateTiande(chart: BaziChart): ShenSha? {
        // Keyed by the year pillar's branch and checked against the month, day and hour branches.
        // Example: a MAO key looks for XU.
        val monthBranch = chart.yearPillar.branch.type
        val tiandeMap = mapOf(
            BranchType.ZI to BranchType.SHEN,
            BranchType.CHOU to BranchType.YOU,
            BranchType.YIN to BranchType.MAO,
            BranchType.MAO to BranchType.XU,
            BranchType.CHEN to BranchType.SI,
            BranchType.SI to BranchType.CHEN,
            BranchType.WU to BranchType.WEI,
            BranchType.WEI to BranchType.WU,
            BranchType.SHEN to BranchType.YIN,
            BranchType.YOU to BranchType.CHOU,
            BranchType.XU to BranchType.MAO,
            BranchType.HAI to BranchType.ZI
        )
        val tiande = tiandeMap[monthBranch] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(tiande)) return null

        val pillarName = when (pillars.indexOf(tiande)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "天德",
            type = ShenShaType.TIANDE,
            description = "主化解灾祸、逢凶化吉",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 月德: 以月支查对应地支，见于年、日、时支
    private fun calculateYuede(chart: BaziChart): ShenSha? {
        // Keyed by the month branch and checked against the year, day and hour branches. MAO,
        // CHEN, SI, WEI and YOU map to themselves. The month pillar is not in the checked list, so
        // these match only when another pillar shares the month branch.
        val monthBranch = chart.monthPillar.branch.type
        val yuedeMap = mapOf(
            BranchType.ZI to BranchType.SHEN,
            BranchType.CHOU to BranchType.YOU,
            BranchType.YIN to BranchType.MAO,
            BranchType.MAO to BranchType.MAO,
            BranchType.CHEN to BranchType.CHEN,
            BranchType.SI to BranchType.SI,
            BranchType.WU to BranchType.WEI,
            BranchType.WEI to BranchType.WEI,
            BranchType.SHEN to BranchType.YIN,
            BranchType.YOU to BranchType.YOU,
            BranchType.XU to BranchType.MAO,
            BranchType.HAI to BranchType.ZI
        )
        val yuede = yuedeMap[monthBranch] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(yuede)) return null

        val pillarName = when (pillars.indexOf(yuede)) {
            0 -> "年柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "月德",
            type = ShenShaType.YUEDE,
            description = "主女性缘好、化解灾祸",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 金舆: 甲见辰, 乙见巳, 丙戊见未, 丁己见申, 庚见戌, 辛见亥, 壬见丑, 癸见寅
    private fun calculateJinyu(chart: BaziChart): ShenSha? {
        // Keyed by the year stem and checked against the month, day and hour branches. Example: a
        // REN year stem looks for CHOU.
        val timeStem = chart.yearPillar.stem.type
        val jinyuMap = mapOf(
            StemType.JIA to BranchType.CHEN,
            StemType.YI to BranchType.SI,
            StemType.BING to BranchType.WEI,
            StemType.DING to BranchType.SHEN,
            StemType.WU to BranchType.WEI,
            StemType.JI to BranchType.SHEN,
            StemType.GENG to BranchType.XU,
            StemType.XIN to BranchType.HAI,
            StemType.REN to BranchType.CHOU,
            StemType.GUI to BranchType.YIN
        )
        val jinyu = jinyuMap[timeStem] ?: return null

        val pillars = listOf(
            chart.monthPillar.branch.type,
            chart.dayPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(jinyu)) return null

        val pillarName = when (pillars.indexOf(jinyu)) {
            0 -> "月柱"
            1 -> "日柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "金舆",
            type = ShenShaType.JINYU,
            description = "主车马、得阴人之福",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 禄: 甲见寅, 乙见卯, 丙戊见巳, 丁己见午, 庚见申, 辛见酉, 壬见亥, 癸见子
    private fun calculateLu(chart: BaziChart): ShenSha? {
        // Keyed by the day stem and checked against the year, month and hour branches. The same
        // table is repeated in calculateShenShaWithDayun and calculateLuWithPeriod, so edits must
        // be made in all three.
        val dayStem = chart.dayPillar.stem.type
        val luMap = mapOf(
            StemType.JIA to BranchType.YIN,
            StemType.YI to BranchType.MAO,
            StemType.BING to BranchType.SI,
            StemType.DING to BranchType.WU,
            StemType.WU to BranchType.SI,
            StemType.JI to BranchType.WU,
            StemType.GENG to BranchType.SHEN,
            StemType.XIN to BranchType.YOU,
            StemType.REN to BranchType.HAI,
            StemType.GUI to BranchType.ZI
        )
        val lu = luMap[dayStem] ?: return null

        val pillars = listOf(
            chart.yearPillar.branch.type,
            chart.monthPillar.branch.type,
            chart.hourPillar.branch.type
        )
        if (!pillars.contains(lu)) return null

        val pillarName = when (pillars.indexOf(lu)) {
            0 -> "年柱"
            1 -> "月柱"
            2 -> "时柱"
            else -> ""
        }

        return ShenSha(
            name = "禄",
            type = ShenShaType.LU,
            description = "主俸禄、财运",
            pillar = pillarName,
            isAuspicious = true
        )
    }

    // 魁罡: 日柱为庚辰、庚戌、壬辰、戊戌
    private fun calculateKuigang(chart: BaziChart): ShenSha? {
        val dayStem = chart.dayPillar.stem.type
        val dayBranch = chart.dayPillar.branch.type

        // Matches only the exact day stem and branch pairs listed, and the result always names 日柱.
        val isKuigang = (dayStem == StemType.GENG && dayBranch == BranchType.CHEN) ||
                        (dayStem == StemType.GENG && dayBranch == BranchType.XU) ||
                        (dayStem == StemType.REN && dayBranch == BranchType.CHEN) ||
                        (dayStem == StemType.WU && dayBranch == BranchType.XU)

        if (!isKuigang) return null

        return ShenSha(
            name = "魁罡",
            type = ShenShaType.KUIGANG,
            description = "主刚强果断、聪明文章",
            pillar = "日柱",
            isAuspicious = true
        )
    }

    // 三奇: 四柱天干同时见甲、戊、庚
    private fun calculateSanqi(chart: BaziChart): ShenSha? {
        // Requires all three stems among the four pillar stems, in any order and any pillars.
        // Repeats of one stem never make up for a missing one.
        val stems = listOf(
            chart.yearPillar.stem.type,
            chart.monthPillar.stem.type,
            chart.dayPillar.stem.type,
            chart.hourPillar.stem.type
        )

        val hasJia = stems.contains(StemType.JIA)
        val hasWu = stems.contains(StemType.WU)
        val hasGeng = stems.contains(StemType.GENG)
        val hasSanqi = hasJia && hasWu && hasGeng

        if (!hasSanqi) return null

        return ShenSha(
            name = "三奇",
            type = ShenShaType.SANQI,
            description = "主奇才、特殊机遇",
            pillar = "四柱",
            isAuspicious = true
        )
    }

    // 十二长生: 生→沐浴→冠带→临官→帝旺→衰→病→死→墓→绝→胎→养
    private fun calculateShichang(chart: BaziChart): List<ShenSha> {
        // Holds one stage's display text, polarity and type. Only the stages placed in stageMap
        // below ever produce entries.
        class StageInfo(val name: String, val description: String, val isAuspicious: Boolean, val type: ShenShaType)

        // The when below has no else, so it must list every StemType. Its result is the branch
        // index from which the stage distance is counted.
        val dayStem = chart.dayPillar.stem.type

        // 日干长生地支
        val changshengIndex = when (dayStem) {
            StemType.JIA -> BranchType.HAI.index
            StemType.YI -> BranchType.WU.index
            StemType.BING, StemType.WU -> BranchType.YIN.index
            StemType.DING, StemType.JI -> BranchType.YOU.index
            StemType.GENG -> BranchType.SI.index
            StemType.XIN -> BranchType.ZI.index
            StemType.REN -> BranchType.SHEN.index
            StemType.GUI -> BranchType.MAO.index
        }

        // Keys are step distances from the start branch. Only distances 1, 3, 4, 8 and 9 are
        // reported, so pillars at the other seven distances add nothing.
        val stageMap = mapOf(
            1 to StageInfo("沐浴", "主桃花、酒色", true, ShenShaType.MUYU),
            3 to StageInfo("临官", "主事业有成、官运", true, ShenShaType.LINGGUAN),
            4 to StageInfo("帝旺", "主事业顶峰、旺极", true, ShenShaType.DIWANG),
            8 to StageInfo("墓", "主收藏、积累", true, ShenShaType.MU),
            9 to StageInfo("绝", "主绝处逢生", false, ShenShaType.JUE)
        )

        // 阳干顺行，阴干逆行
        val isForward = dayStem.yinyang == Yinyang.YANG

        // Define pillars
        val pillars = listOf(
            chart.yearPillar.branch.type to "年柱",
            chart.monthPillar.branch.type to "月柱",
            chart.dayPillar.branch.type to "日柱",
            chart.hourPillar.branch.type to "时柱"
        )

        val result = mutableListOf<ShenSha>()

        // Each pillar yields at most one stage. Two pillars with the same branch each produce an
        // entry, with their own pillar names.
        for ((pillarBranch, pillarName) in pillars) {
            // Yang day stems count forward from the start branch and all others backward, both
            // wrapped into 0..11. Example: start index 11 and pillar index 3 give forward
            // (3-11+12)%12=4, reported as 帝旺, and backward (11-3+12)%12=8, reported as 墓.
            val distance = if (isForward) {
                (pillarBranch.index - changshengIndex + 12) % 12
            } else {
                (changshengIndex - pillarBranch.index + 12) % 12
            }

            val stage = stageMap[distance]
            if (stage != null) {
                result.add(ShenSha(
                    name = stage.name,
                    type = stage.type,
                    description = stage.description,
                    pillar = pillarName,
                    isAuspicious = stage.isAuspicious
                ))
            }
        }

        return result
    }

    // ══════════════════════════════════════════════════════════════════════════
    // 流运神煞计算 (流年/流月/流日/大运)
    // ══════════════════════════════════════════════════════════════════════════

    /**
     * 流运神煞计算 — 针对流年/流月/流日的引动神煞
     * 规则: 由用户八字查出各神煞地支，与流运地支比对是否引动
     */
    fun calculateShenShaWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar      // 某流年/流月/流日柱
    ): ShenShaResult {
        // Compares the branches the user's chart points to with the single branch of periodPillar.
        // Each rule adds at most one entry, labelled 流运, except a natal 魁罡, which is labelled 日柱.
        // There is no twelve-stage or 三奇 check here.
        val shenShas = mutableListOf<ShenSha>()

        // 1. 驿马引动
        calculateYimaWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 2. 桃花引动
        calculateTaohuaWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 3. 文昌引动
        calculateWenchangWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 4. 羊刃引动
        calculateYangrenWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 5. 将星引动
        calculateJiangxingWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 6. 华盖引动
        calculateHuagaiWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 7. 劫煞引动
        calculateJieshaWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 8. 灾煞引动
        calculateZaishaWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 9. 亡神引动
        calculateWangshenWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 10. 天乙贵人引动
        calculateTianyiGuirenWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 11. 福星贵人引动
        calculateFuxingGuirenWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 12. 学堂引动
        calculateXuetangWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 13. 词馆引动
        calculateCiguanWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 14. 天德引动
        calculateTiandeWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 15. 月德引动
        calculateYuedeWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 16. 金舆引动
        calculateJinyuWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 17. 禄引动
        calculateLuWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }
        // 18. 魁罡引动
        calculateKuigangWithPeriod(userChart, periodPillar)?.let { shenShas.add(it) }

        // Split the same way as in calculateShenSha, so shens and shas together match all.
        val auspicious = shenShas.filter { it.isAuspicious }
        val malefic = shenShas.filter { !it.isAuspicious }

        return ShenShaResult(
            shens = auspicious,
            shas = malefic,
            all = shenShas
        )
    }

    /**
     * 大运神煞计算
     *
     * 以大运干支填满四柱构建伪八字，求驿马、将星、华盖、劫煞、灾煞、亡神、天德，
     * 再以大运干支与流运地支比对将星、禄、天乙贵人；同名神煞只保留第一个。
     */
    fun calculateShenShaWithDayun(
        dayun: Dayun,
        periodPillar: Pillar
    ): ShenShaResult {
        // The pseudo chart repeats one stem and branch in all four pillars, so each natal rule
        // here matches exactly when its table maps the dayun key to itself. Example: the 将星 table
        // maps ZI to ZI, so a ZI dayun branch yields 将星. The called rules read only the pillars,
        // and none of these first checks look at periodPillar. Entries are gathered in a fixed
        // order so that distinctBy below keeps the earliest of any same-named pair.
        val shenShas = mutableListOf<ShenSha>()

        // 构建伪 BaziChart：将 dayun stem/branch 置于四柱
        val chart = BaziChart(
            yearPillar = Pillar("年柱", dayun.stem, dayun.branch, PillarPosition.YEAR),
            monthPillar = Pillar("月柱", dayun.stem, dayun.branch, PillarPosition.MONTH),
            dayPillar = Pillar("日柱", dayun.stem, dayun.branch, PillarPosition.DAY),
            hourPillar = Pillar("时柱", dayun.stem, dayun.branch, PillarPosition.HOUR),
            dayMaster = dayun.stem,
            tenGods = emptyList(),
            fiveElements = FiveElementsBalance(0, 0, 0, 0, 0)
        )
        // 驿马
        calculateYima(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 将星
        val dayJiangxing = calculateJiangxing(chart)
        // copy keeps the rule's name, type and polarity but replaces the pillar label with 大运.
        dayJiangxing?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 华盖
        calculateHuagai(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 劫煞
        calculateJiesha(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 灾煞
        calculateZaisha(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 亡神
        calculateWangshen(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 天德
        calculateTiande(chart)?.let { shenShas.add(it.copy(pillar = "大运")) }
        // 大运地支与流运地支相同 → 将星
        if (dayun.branch.type == periodPillar.branch.type) {
            // Added even when the pseudo-chart check above already produced 将星. distinctBy later
            // drops this second one.
            shenShas.add(ShenSha(
                name = "将星",
                type = ShenShaType.JIANGXING,
                description = "主权威、领导力",
                pillar = "大运",
                isAuspicious = true
            ))
        }

        // 禄引动
        val luMap = mapOf(
            StemType.JIA to BranchType.YIN,
            StemType.YI to BranchType.MAO,
            StemType.BING to BranchType.SI,
            StemType.DING to BranchType.WU,
            StemType.WU to BranchType.SI,
            StemType.JI to BranchType.WU,
            StemType.GENG to BranchType.SHEN,
            StemType.XIN to BranchType.YOU,
            StemType.REN to BranchType.HAI,
            StemType.GUI to BranchType.ZI
        )
        // A dayun stem missing from the table gives null, which cannot equal the period branch, so
        // no entry is added.
        if (luMap[dayun.stem.type] == periodPillar.branch.type) {
            shenShas.add(ShenSha(
                name = "禄",
                type = ShenShaType.LU,
                description = "主俸禄、财运",
                pillar = "大运",
                isAuspicious = true
            ))
        }

        // 天乙贵人引动
        val guirenMap = mapOf(
            StemType.JIA to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.YI to listOf(BranchType.ZI, BranchType.SHEN),
            StemType.BING to listOf(BranchType.HAI, BranchType.YOU),
            StemType.DING to listOf(BranchType.HAI, BranchType.YOU),
            StemType.WU to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.JI to listOf(BranchType.ZI, BranchType.SHEN),
            StemType.GENG to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.XIN to listOf(BranchType.WU, BranchType.YIN),
            StemType.REN to listOf(BranchType.MAO, BranchType.SI),
            StemType.GUI to listOf(BranchType.MAO, BranchType.SI)
        )
        val guiren = guirenMap[dayun.stem.type]
        // Fires when the period branch is either of the two candidates for the dayun stem.
        // Example: a GUI dayun stem fires for MAO or SI.
        if (guiren != null && periodPillar.branch.type in guiren) {
            shenShas.add(ShenSha(
                name = "天乙贵人",
                type = ShenShaType.TIANYI_GUIREN,
                description = "主功名、荣显、逢凶化吉",
                pillar = "大运",
                isAuspicious = true
            ))
        }

        // Deduplicates by name alone and keeps the first entry of each name. Every entry here
        // carries the pillar 大运, so duplicates differ in nothing that is shown.
        val uniqueShenShas = shenShas.distinctBy { it.name }
        val auspicious = uniqueShenShas.filter { it.isAuspicious }
        val malefic = uniqueShenShas.filter { !it.isAuspicious }

        return ShenShaResult(
            shens = auspicious,
            shas = malefic,
            all = uniqueShenShas
        )
    }

    /**
     * 合并两套神煞结果 (原局神煞 + 流运神煞) - 自动去重 + 分类
     */
    fun mergeShenShaResults(
        result1: ShenShaResult?,
        result2: ShenShaResult?
    ): ShenShaResult {
        // A null result counts as empty, so merging two nulls gives a result with empty lists.
        val all1 = result1?.all ?: emptyList()
        val all2 = result2?.all ?: emptyList()

        // 去重合并 (同名且同柱的神煞不重复显示)
        val mergedAll = (all1 + all2).distinctBy { "${it.name}_${it.pillar}" }

        // The merge key joins name and pillar. The same shen sha on different pillars survives,
        // while a repeat on the same pillar keeps result1's entry because its items come first.
        val auspicious = mergedAll.filter { it.isAuspicious }
        val malefic = mergedAll.filter { !it.isAuspicious }

        // 保留：原有的 shenShaMap 或新的
        val unifiedMap = result1?.shenShaMap ?: result2?.shenShaMap ?: emptyList()

        // shenShaMap is not merged: it is taken whole from result1 when non-null, otherwise from
        // result2, otherwise an empty list.
        return ShenShaResult(
            shens = auspicious,
            shas = malefic,
            all = mergedAll,
            shenShaMap = unifiedMap
        )
    }

    // ──────────────────────────────────────────────────────
    // 流运神煞判定函数 (用户神煞地支 vs 流运地支)
    // ──────────────────────────────────────────────────────

    // 驿马引动: 用户年支的驿马地支 = 流运地支
    private fun calculateYimaWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        // 用户驿马标准 (以年支为基准)
        val userYearBranch = userChart.yearPillar.branch.type
        // Looks up the user's year branch. A key missing from the table gives null, which never
        // equals the period branch. The period pillar's stem plays no part.
        val userYima = mapOf(
            BranchType.SHEN to BranchType.YIN, BranchType.ZI to BranchType.YIN, BranchType.CHEN to BranchType.YIN,
            BranchType.YIN to BranchType.SHEN, BranchType.WU to BranchType.SHEN, BranchType.XU to BranchType.SHEN,
            BranchType.SI to BranchType.HAI, BranchType.YOU to BranchType.HAI, BranchType.CHOU to BranchType.HAI,
            BranchType.HAI to BranchType.SI, BranchType.MAO to BranchType.SI, BranchType.WEI to BranchType.SI
        )[userYearBranch]

        // Only branches are compared, so year, month and day pillars with the same branch give the
        // same result.
        if (userYima == periodPillar.branch.type) {
            return ShenSha(
                name = "驿马",
                type = ShenShaType.YIMA,
                description = "主迁移、变动、旅行",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 桃花引动: 用户日支的桃花地支 = 流运地支
    private fun calculateTaohuaWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayBranch = userChart.dayPillar.branch.type
        // Keyed by the user's day branch. Example: a WU day branch fires when the period branch is
        // MAO.
        val userTaohua = mapOf(
            BranchType.SHEN to BranchType.YOU, BranchType.ZI to BranchType.YOU, BranchType.CHEN to BranchType.YOU,
            BranchType.YIN to BranchType.MAO, BranchType.WU to BranchType.MAO, BranchType.XU to BranchType.MAO,
            BranchType.SI to BranchType.WU, BranchType.YOU to BranchType.WU, BranchType.CHOU to BranchType.WU,
            BranchType.HAI to BranchType.ZI, BranchType.MAO to BranchType.ZI, BranchType.WEI to BranchType.ZI
        )[userDayBranch]

        if (userTaohua == periodPillar.branch.type) {
            return ShenSha(
                name = "桃花",
                type = ShenShaType.TAOHUA,
                description = "主姻缘、桃花运",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 文昌引动: 用户年干的文昌地支 = 流运地支
    private fun calculateWenchangWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.yearPillar.stem.type
        // Keyed by the user's year stem, as in the natal 文昌 rule. Example: a REN year stem fires
        // for a YIN period branch.
        val userWenchang = mapOf(
            StemType.JIA to BranchType.SI, StemType.YI to BranchType.WU, StemType.BING to BranchType.SHEN,
            StemType.DING to BranchType.YOU, StemType.WU to BranchType.SHEN, StemType.JI to BranchType.YOU,
            StemType.GENG to BranchType.HAI, StemType.XIN to BranchType.ZI, StemType.REN to BranchType.YIN,
            StemType.GUI to BranchType.MAO
        )[userDayStem]

        if (userWenchang == periodPillar.branch.type) {
            return ShenSha(
                name = "文昌",
                type = ShenShaType.WENCHANG,
                description = "主学业、功名、文章",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 羊刃引动: 用户日干的羊刃地支 = 流运地支
    private fun calculateYangrenWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.dayPillar.stem.type
        // Keyed by the user's day stem. Example: a JIA day stem fires for a MAO period branch, and
        // the entry is marked malefic.
        val userYangren = mapOf(
            StemType.JIA to BranchType.MAO, StemType.YI to BranchType.YIN, StemType.BING to BranchType.WU,
            StemType.DING to BranchType.SI, StemType.WU to BranchType.WU, StemType.JI to BranchType.SI,
            StemType.GENG to BranchType.YOU, StemType.XIN to BranchType.SHEN, StemType.REN to BranchType.ZI,
            StemType.GUI to BranchType.HAI
        )[userDayStem]

        if (userYangren == periodPillar.branch.type) {
            return ShenSha(
                name = "羊刃",
                type = ShenShaType.YANGREN,
                description = "主刚强、刀兵之灾",
                pillar = "流运",
                isAuspicious = false
            )
        }
        return null
    }

    // 将星引动: 用户年支的将星地支 = 流运地支
    private fun calculateJiangxingWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        // Year-branch key. Example: a SHEN year fires for a ZI period branch.
        val userJiangxing = mapOf(
            BranchType.SHEN to BranchType.ZI, BranchType.ZI to BranchType.ZI, BranchType.CHEN to BranchType.ZI,
            BranchType.YIN to BranchType.WU, BranchType.WU to BranchType.WU, BranchType.XU to BranchType.WU,
            BranchType.SI to BranchType.YOU, BranchType.YOU to BranchType.YOU, BranchType.CHOU to BranchType.YOU,
            BranchType.HAI to BranchType.MAO, BranchType.MAO to BranchType.MAO, BranchType.WEI to BranchType.MAO
        )[userYearBranch]

        if (userJiangxing == periodPillar.branch.type) {
            return ShenSha(
                name = "将星",
                type = ShenShaType.JIANGXING,
                description = "主权威、领导力",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 华盖引动: 用户年支的华盖地支 = 流运地支
    private fun calculateHuagaiWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        // Year-branch key. Example: a SI year fires for a CHOU period branch.
        val userHuagai = mapOf(
            BranchType.YIN to BranchType.XU, BranchType.WU to BranchType.XU, BranchType.XU to BranchType.XU,
            BranchType.HAI to BranchType.WEI, BranchType.MAO to BranchType.WEI, BranchType.WEI to BranchType.WEI,
            BranchType.SHEN to BranchType.CHEN, BranchType.ZI to BranchType.CHEN, BranchType.CHEN to BranchType.CHEN,
            BranchType.SI to BranchType.CHOU, BranchType.YOU to BranchType.CHOU, BranchType.CHOU to BranchType.CHOU
        )[userYearBranch]

        if (userHuagai == periodPillar.branch.type) {
            return ShenSha(
                name = "华盖",
                type = ShenShaType.HUAGAI,
                description = "主才艺、孤高、宗教缘",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 劫煞引动: 用户年支的劫煞地支 = 流运地支
    private fun calculateJieshaWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        // Year-branch key. Example: a HAI year fires for a SHEN period branch.
        val userJiesha = mapOf(
            BranchType.YIN to BranchType.HAI, BranchType.WU to BranchType.HAI, BranchType.XU to BranchType.HAI,
            BranchType.HAI to BranchType.SHEN, BranchType.MAO to BranchType.SHEN, BranchType.WEI to BranchType.SHEN,
            BranchType.SHEN to BranchType.SI, BranchType.ZI to BranchType.SI, BranchType.CHEN to BranchType.SI,
            BranchType.SI to BranchType.YIN, BranchType.YOU to BranchType.YIN, BranchType.CHOU to BranchType.YIN
        )[userYearBranch]

        if (userJiesha == periodPillar.branch.type) {
            return ShenSha(
                name = "劫煞",
                type = ShenShaType.JIESHA,
                description = "主破财、官灾",
                pillar = "流运",
                isAuspicious = false
            )
        }
        return null
    }

    // 灾煞引动: 用户年支的灾煞地支 = 流运地支
    private fun calculateZaishaWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        // Year-branch key. Example: a YIN year fires for a ZI period branch.
        val userZaisha = mapOf(
            BranchType.SHEN to BranchType.WU, BranchType.ZI to BranchType.WU, BranchType.CHEN to BranchType.WU,
            BranchType.YIN to BranchType.ZI, BranchType.WU to BranchType.ZI, BranchType.XU to BranchType.ZI,
            BranchType.SI to BranchType.MAO, BranchType.YOU to BranchType.MAO, BranchType.CHOU to BranchType.MAO,
            BranchType.HAI to BranchType.YOU, BranchType.MAO to BranchType.YOU, BranchType.WEI to BranchType.YOU
        )[userYearBranch]

        if (userZaisha == periodPillar.branch.type) {
            return ShenSha(
                name = "灾煞",
                type = ShenShaType.ZAISHA,
                description = "主灾祸、疾病",
                pillar = "流运",
                isAuspicious = false
            )
        }
        return null
    }

    // 亡神引动: 用户年支的亡神地支 = 流运地支
    private fun calculateWangshenWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        // Year-branch key. Example: a CHEN year fires for a HAI period branch.
        val userWangshen = mapOf(
            BranchType.YIN to BranchType.SI, BranchType.WU to BranchType.SI, BranchType.XU to BranchType.SI,
            BranchType.HAI to BranchType.YIN, BranchType.MAO to BranchType.YIN, BranchType.WEI to BranchType.YIN,
            BranchType.SHEN to BranchType.HAI, BranchType.ZI to BranchType.HAI, BranchType.CHEN to BranchType.HAI,
            BranchType.SI to BranchType.SHEN, BranchType.YOU to BranchType.SHEN, BranchType.CHOU to BranchType.SHEN
        )[userYearBranch]

        if (userWangshen == periodPillar.branch.type) {
            return ShenSha(
                name = "亡神",
                type = ShenShaType.WANGSHEN,
                description = "主诉讼、牢狱",
                pillar = "流运",
                isAuspicious = false
            )
        }
        return null
    }

    // 天乙贵人引动: 用户日干的天乙贵人地支 = 流运地支
    private fun calculateTianyiGuirenWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.dayPillar.stem.type
        val guirenMap = mapOf(
            StemType.JIA to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.YI to listOf(BranchType.ZI, BranchType.SHEN),
            StemType.BING to listOf(BranchType.HAI, BranchType.YOU),
            StemType.DING to listOf(BranchType.HAI, BranchType.YOU),
            StemType.WU to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.JI to listOf(BranchType.ZI, BranchType.SHEN),
            StemType.GENG to listOf(BranchType.CHOU, BranchType.WEI),
            StemType.XIN to listOf(BranchType.WU, BranchType.YIN),
            StemType.REN to listOf(BranchType.MAO, BranchType.SI),
            StemType.GUI to listOf(BranchType.MAO, BranchType.SI)
        )
        // A stem missing from the table ends the check early. Otherwise either of the two
        // candidates fires; for example, a XIN day stem fires for WU or YIN.
        val guiren = guirenMap[userDayStem]
        if (guiren == null) return null

        if (periodPillar.branch.type in guiren) {
            return ShenSha(
                name = "天乙贵人",
                type = ShenShaType.TIANYI_GUIREN,
                description = "主功名、荣显、逢凶化吉",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 福星贵人引动: 用户日干的福星贵人地支 = 流运地支
    private fun calculateFuxingGuirenWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.dayPillar.stem.type
        val fuxingMap = mapOf(
            StemType.JIA to listOf(BranchType.YIN, BranchType.MAO),
            StemType.BING to listOf(BranchType.YIN, BranchType.MAO),
            StemType.YI to listOf(BranchType.HAI, BranchType.ZI),
            StemType.DING to listOf(BranchType.HAI, BranchType.ZI),
            StemType.WU to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.JI to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.REN to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.GUI to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.GENG to listOf(BranchType.SHEN, BranchType.YOU),
            StemType.XIN to listOf(BranchType.HAI, BranchType.ZI)
        )
        // Same shape as the 天乙贵人 check. Example: a DING day stem fires for HAI or ZI.
        val fuxing = fuxingMap[userDayStem]
        if (fuxing == null) return null

        if (periodPillar.branch.type in fuxing) {
            return ShenSha(
                name = "福星贵人",
                type = ShenShaType.FUXING_GUIREN,
                description = "主福气、平安",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 学堂引动: 用户年干的学堂地支 = 流运地支
    private fun calculateXuetangWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearStem = userChart.yearPillar.stem.type
        val xuetangMap = mapOf(
            StemType.JIA to BranchType.HAI,
            StemType.YI to BranchType.ZI,
            StemType.BING to BranchType.YIN,
            StemType.DING to BranchType.MAO,
            StemType.WU to BranchType.WU,
            StemType.JI to BranchType.WU,
            StemType.GENG to BranchType.SHEN,
            StemType.XIN to BranchType.YOU,
            StemType.REN to BranchType.ZI,
            StemType.GUI to BranchType.CHOU
        )
        // Year-stem key. Example: a GUI year stem fires for a CHOU period branch.
        val xuetang = xuetangMap[userYearStem] ?: return null

        if (xuetang == periodPillar.branch.type) {
            return ShenSha(
                name = "学堂",
                type = ShenShaType.XUETANG,
                description = "主学业、聪明",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 词馆引动: 用户年干的词馆地支 = 流运地支
    private fun calculateCiguanWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearStem = userChart.yearPillar.stem.type
        val ciguanMap = mapOf(
            StemType.JIA to BranchType.SHEN,
            StemType.YI to BranchType.YOU,
            StemType.BING to BranchType.SI,
            StemType.DING to BranchType.WU,
            StemType.WU to BranchType.SHEN,
            StemType.JI to BranchType.YOU,
            StemType.GENG to BranchType.SI,
            StemType.XIN to BranchType.WU,
            StemType.REN to BranchType.SHEN,
            StemType.GUI to BranchType.YOU
        )
        // Year-stem key. Example: a DING year stem fires for a WU period branch.
        val ciguan = ciguanMap[userYearStem] ?: return null

        if (ciguan == periodPillar.branch.type) {
            return ShenSha(
                name = "词馆",
                type = ShenShaType.CIGUAN,
                description = "主文采、口才",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 天德引动: 用户年支的天德地支 = 流运地支
    private fun calculateTiandeWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userYearBranch = userChart.yearPillar.branch.type
        val tiandeMap = mapOf(
            BranchType.ZI to BranchType.SHEN,
            BranchType.CHOU to BranchType.YOU,
            BranchType.YIN to BranchType.MAO,
            BranchType.MAO to BranchType.XU,
            BranchType.CHEN to BranchType.SI,
            BranchType.SI to BranchType.CHEN,
            BranchType.WU to BranchType.WEI,
            BranchType.WEI to BranchType.WU,
            BranchType.SHEN to BranchType.YIN,
            BranchType.YOU to BranchType.CHOU,
            BranchType.XU to BranchType.MAO,
            BranchType.HAI to BranchType.ZI
        )
        // Year-branch key. Example: a SI year fires for a CHEN period branch.
        val tiande = tiandeMap[userYearBranch] ?: return null

        if (tiande == periodPillar.branch.type) {
            return ShenSha(
                name = "天德",
                type = ShenShaType.TIANDE,
                description = "主化解灾祸、逢凶化吉",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 月德引动: 用户月支的月德地支 = 流运地支
    private fun calculateYuedeWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userMonthBranch = userChart.monthPillar.branch.type
        val yuedeMap = mapOf(
            BranchType.ZI to BranchType.SHEN,
            BranchType.CHOU to BranchType.YOU,
            BranchType.YIN to BranchType.MAO,
            BranchType.MAO to BranchType.MAO,
            BranchType.CHEN to BranchType.CHEN,
            BranchType.SI to BranchType.SI,
            BranchType.WU to BranchType.WEI,
            BranchType.WEI to BranchType.WEI,
            BranchType.SHEN to BranchType.YIN,
            BranchType.YOU to BranchType.YOU,
            BranchType.XU to BranchType.MAO,
            BranchType.HAI to BranchType.ZI
        )
        // Month-branch key. Unlike the natal rule, a self-mapped month such as MAO fires whenever
        // the period branch equals the user's month branch.
        val yuede = yuedeMap[userMonthBranch] ?: return null

        if (yuede == periodPillar.branch.type) {
            return ShenSha(
                name = "月德",
                type = ShenShaType.YUEDE,
                description = "主女性缘好、化解灾祸",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 金舆引动: 用户年干的金舆地支 = 流运地支
    private fun calculateJinyuWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.yearPillar.stem.type
        val jinyuMap = mapOf(
            StemType.JIA to BranchType.CHEN,
            StemType.YI to BranchType.SI,
            StemType.BING to BranchType.WEI,
            StemType.DING to BranchType.SHEN,
            StemType.WU to BranchType.WEI,
            StemType.JI to BranchType.SHEN,
            StemType.GENG to BranchType.XU,
            StemType.XIN to BranchType.HAI,
            StemType.REN to BranchType.CHOU,
            StemType.GUI to BranchType.YIN
        )
        // Year-stem key. Example: a GENG year stem fires for a XU period branch.
        val jinyu = jinyuMap[userDayStem] ?: return null

        if (jinyu == periodPillar.branch.type) {
            return ShenSha(
                name = "金舆",
                type = ShenShaType.JINYU,
                description = "主车马、得阴人之福",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 禄引动: 用户日干的禄地支 = 流运地支
    private fun calculateLuWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        val userDayStem = userChart.dayPillar.stem.type
        val luMap = mapOf(
            StemType.JIA to BranchType.YIN,
            StemType.YI to BranchType.MAO,
            StemType.BING to BranchType.SI,
            StemType.DING to BranchType.WU,
            StemType.WU to BranchType.SI,
            StemType.JI to BranchType.WU,
            StemType.GENG to BranchType.SHEN,
            StemType.XIN to BranchType.YOU,
            StemType.REN to BranchType.HAI,
            StemType.GUI to BranchType.ZI
        )
        // Day-stem key. Example: a REN day stem fires for a HAI period branch.
        val lu = luMap[userDayStem] ?: return null

        if (lu == periodPillar.branch.type) {
            return ShenSha(
                name = "禄",
                type = ShenShaType.LU,
                description = "主俸禄、财运",
                pillar = "流运",
                isAuspicious = true
            )
        }
        return null
    }

    // 魁罡: 用户日柱或流运柱为庚辰、庚戌、壬辰、戊戌
    private fun calculateKuigangWithPeriod(
        userChart: BaziChart,
        periodPillar: Pillar
    ): ShenSha? {
        // Compares whole stem and branch pairs rather than branches alone.
        val userDayStem = userChart.dayPillar.stem.type
        val userDayBranch = userChart.dayPillar.branch.type
        val userPeriodStem = periodPillar.stem.type
        val userPeriodBranch = periodPillar.branch.type

        // 魁罡日柱：庚辰、庚戌、壬辰、戊戌
        val kuigangPillars = listOf(
            StemType.GENG to BranchType.CHEN,
            StemType.GENG to BranchType.XU,
            StemType.REN to BranchType.CHEN,
            StemType.WU to BranchType.XU
        )

        val userPillar = userDayStem to userDayBranch
        val periodPillarPair = userPeriodStem to userPeriodBranch

        // The user's day pillar is tested first, so when both pillars qualify only the 日柱 entry is
        // returned and the period pillar is never reported.
        if (userPillar in kuigangPillars) {
            return ShenSha(
                name = "魁罡",
                type = ShenShaType.KUIGANG,
                description = "主刚强果断、聪明文章",
                pillar = "日柱",
                isAuspicious = true
            )
        }

        if (periodPillarPair in kuigangPillars) {
            return ShenSha(
                name = "魁罡",
                type = ShenShaType.KUIGANG,
                description = "主刚强果断、聪明文章",
                pillar = "流运",
                isAuspicious = true
            )
        }

        return null
    }
}
