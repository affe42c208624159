/*
 * Turns a Gregorian date and hour into a rotating-plate Qimen chart. It rebuilds the four pillars
 * from ChineseCalendar indices and the month and hour stem rules. It then takes the pattern number
 * from juTable by solar term and day yuan, and lays out the earth plate. The hour's sixty-cycle
 * index picks the decade head stem, whose earth palace fixes the duty star and door. The hour
 * stem's palace sets the star rotation and where the spirits start, and the position within the
 * decade shifts the doors. The class only reads its lookup tables, so calls share no changing
 * state.
 */
package com.evvorio.app.calculation

import com.evvorio.app.domain.model.FourPillars
import com.evvorio.app.domain.model.Palace
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenDoor
import com.evvorio.app.domain.model.QimenPosition
import com.evvorio.app.domain.model.QimenSpirit
import com.evvorio.app.domain.model.QimenStar
import com.evvorio.app.domain.model.enums.Element
import java.time.LocalDate
import java.time.LocalTime

/**
 * 奇门遁甲计算器
 *
 * 基于 ChineseCalendar 的四柱与节气计算，实现转盘起局。
 *
 * 算法流程：
 * 1. 根据公历日期计算四柱（复用 ChineseCalendar）
 * 2. 通过节气序号与三元确定阴阳遁和局数
 * 3. 找到时干支所在旬的旬首遁干，确定值符和值使
 * 4. 计算八门、八神、九星、地盘排布
 * 5. 综合排列得到完整奇门遁甲盘
 */
class QimenCalculator {

    /** 十天干 */
    private val stems = listOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")

    /** 十二地支 */
    private val branches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    /**
     * 地盘三奇六仪排列顺序（无论阴阳遁）：戊己庚辛壬癸丁丙乙
     */
    private val DI_PAN_ORDER = listOf("戊", "己", "庚", "辛", "壬", "癸", "丁", "丙", "乙")

    /** 六旬旬首遁干（按旬序号 0~5） */
    private val XUN_HEAD_STEMS = listOf("戊", "己", "庚", "辛", "壬", "癸")

    /** 九星原始宫位 */
    private val ORIG_STAR_AT = mapOf(
        1 to QimenStar.PENG, 2 to QimenStar.RUI, 3 to QimenStar.CHONG,
        4 to QimenStar.FU, 5 to QimenStar.QIN, 6 to QimenStar.XIN,
        7 to QimenStar.ZHU, 8 to QimenStar.REN, 9 to QimenStar.YING
    )
    /** 八门原始宫位 */
    private val ORIG_DOOR_AT = mapOf(
        1 to QimenDoor.XIU, 2 to QimenDoor.SI, 3 to QimenDoor.SHANG,
        4 to QimenDoor.DU, /* 中五宫无门 */ 6 to QimenDoor.KAI, 7 to QimenDoor.JING_DU,
        8 to QimenDoor.SHENG, 9 to QimenDoor.JING
    )
    /** 八个外宫（中五宫除外），八门与八神沿此环转动 */
    private val OUTER_RING = listOf(1, 2, 3, 4, 6, 7, 8, 9)
    /** 八神游行顺序：值符、螣蛇、太阴、六合、白虎、玄武、九地、九天 */
    private val SPIRIT_ORDER = listOf(
        QimenSpirit.ZHI_FU, QimenSpirit.TENG_SHE, QimenSpirit.TAI_YIN,
        QimenSpirit.LIU_HE, QimenSpirit.BAI_HU, QimenSpirit.XUAN_WU,
        QimenSpirit.JIU_DI, QimenSpirit.JIU_TIAN
    )
    /** 六旬空亡（按旬序号 0~5） */
    private val XUN_KONG = listOf(
        "戌亥", "申酉", "午未",
        "辰巳", "寅卯", "子丑"
    )

    /**
     * 24节气日期（月, 日），下标即节气序号
     */
    private val solarTermDates = listOf(
        2 to 4,
        2 to 19,
        3 to 6,
        3 to 21,
        4 to 5,
        4 to 20,
        5 to 6,
        5 to 21,
        6 to 6,
        6 to 21,
        7 to 7,
        7 to 23,
        8 to 8,
        8 to 23,
        9 to 8,
        9 to 23,
        10 to 8,
        10 to 23,
        11 to 8,
        11 to 22,
        12 to 7,
        12 to 22,
        1 to 6,
        1 to 20
    )

    /**
     * 局数对照表：按节气序号，每行为 [上元, 中元, 下元] 局数
     */
    private val juTable = arrayOf(
        intArrayOf(8, 5, 2),
        intArrayOf(9, 6, 3),
        intArrayOf(1, 7, 4),
        intArrayOf(3, 9, 6),
        intArrayOf(4, 1, 7),
        intArrayOf(5, 2, 8),
        intArrayOf(4, 1, 7),
        intArrayOf(5, 2, 8),
        intArrayOf(6, 3, 9),
        intArrayOf(9, 3, 6),
        intArrayOf(8, 2, 5),
        intArrayOf(7, 1, 4),
        intArrayOf(2, 5, 8),
        intArrayOf(1, 4, 7),
        intArrayOf(9, 3, 6),
        intArrayOf(7, 1, 4),
        intArrayOf(6, 9, 3),
        intArrayOf(5, 8, 2),
        intArrayOf(6, 9, 3),
        intArrayOf(5, 8, 2),
        intArrayOf(4, 7, 1),
        intArrayOf(1, 7, 4),
        intArrayOf(2, 8, 5),
        intArrayOf(3, 9, 6)
    )

    /**
     * 构建当前局的地盘排布。
     * 阳遁：从局数宫起，顺序分配戊己庚辛壬癸丁丙乙。
     * 阴遁：从局数宫起，逆序分配戊己庚辛壬癸丁丙乙。
     *
     * @param pattern 局数
     * @param isYang 阳遁 true / 阴遁 false
     */
    private fun buildDiPan(pattern: Int, isYang: Boolean): Map<Int, String> {
        // Yang pattern 3 places 戊 in 3, 己 in 4 and so on, ending with 丁 in 9, 丙 in 1 and 乙 in 2;
        // yin pattern 3 places 戊 in 3, 己 in 2, 庚 in 1 and 辛 in 9. The nine steps are distinct mod
        // 9, so every palace 1 to 9 gets exactly one stem.
        val map = HashMap<Int, String>()
        for (i in 0 until 9) {
            // Adding 9 before the last modulo keeps the yin step non-negative: pattern 1 with i =
            // 2 gives -2, then 7, so palace 8.
            val slot = if (isYang) {
                // 阳遁：从局数宫起顺旋
                ((pattern - 1 + i) % 9)
            } else {
                // 阴遁：从局数宫起逆旋
                ((pattern - 1 - i) % 9 + 9) % 9
            }
            map[slot + 1] = DI_PAN_ORDER[i]
        }
        return map
    }

    /** 获取旬空亡地支字符串 */
    private fun hourXunKongString(xunIndex: Int): String {
        // xunIndex stays within 0 to 5 because it is a sixty-cycle index below 60 divided by 10.
        return XUN_KONG[xunIndex]
    }

    /** 干支的 60 甲子序号：从天干序号起每次加 10，直到地支吻合 */
    private fun ganZhi60Index(stemIndex: Int, branchIndex: Int): Int {
        var index = stemIndex
        // Adding 10 keeps the stem while moving the branch by 10 mod 12. The loop therefore ends
        // within six steps only when stem and branch share parity. 丙午 runs 2, 12, 22, 32, 42 and
        // returns 42.
        while (index % 12 != branchIndex) index += 10
        return index % 60
    }

    /**
     * 奇门遁甲计算
     * @param birthDate 公历出生日期
     * @param birthTime 出生时间（用于确定时辰和起局）
     * @return 奇门遁甲盘
     */
    fun calculate(birthDate: LocalDate, birthTime: LocalTime): QimenChart {
        val year = birthDate.year
        val month = birthDate.monthValue
        val day = birthDate.dayOfMonth
        val hour = birthTime.hour

        // ===== 1. 计算四柱 =====
        val ganzhiYearRaw = ChineseCalendar.getBaziYear(year, month, day)
        // If getBaziYear yields 1984, index 1980 gives stem 0 (甲) and branch 0 (子); adding 10 or
        // 12 before the second modulo keeps negative remainders in range.
        val yearGzIndex = ganzhiYearRaw - 4
        val yearGanIndex = ((yearGzIndex % 10) + 10) % 10
        val yearZhiIndex = ((yearGzIndex % 12) + 12) % 12

        val monthZhiIndex = ChineseCalendar.getMonthBranchBySolarTerm(year, month, day)
        val monthGanIndex = getMonthStemIndex(yearGanIndex, monthZhiIndex)

        val dayGanIndex = ChineseCalendar.getDayStemIndex(year, month, day)
        val dayZhiIndex = ChineseCalendar.getDayBranchIndex(year, month, day)

        val hourZhiIndex = ChineseCalendar.getTimePeriodIndex(hour)
        // The hour stem is derived from the day stem, so the day pillar must be computed first.
        val hourGanIndex = getHourStemIndex(dayGanIndex, hourZhiIndex)

        // ===== 2. 确定阴阳遁和局数 =====
        val termIdx = currentSolarTermIndex(birthDate)
        // Indices 21 to 23 and 0 to 8 cover the terms from 12-22 through 6-6, so those dates are
        // yang; indices 9 to 20 are yin.
        val isYang = termIdx <= 8 || termIdx >= 21
        val dunType = if (isYang) "阳遁" else "阴遁"

        val yuanIndex = getYuanIndex(dayGanIndex, dayZhiIndex)
        val shiKe = getShiKe(hour)
        // Rows follow the solarTermDates indices and columns the yuan index 0 to 2; the result, 1
        // to 9, becomes the starting palace in buildDiPan.
        val juNumber = juTable[termIdx][yuanIndex]

        // ===== 3. 确定值符值使位置 =====
        val hourGanZhiIndex = ganZhi60Index(hourGanIndex, hourZhiIndex)
        // 丙午 at 42 falls in decade 4 with offset 2, so the head stem is 壬 and the void branches
        // are 寅卯.
        val xunIndex = hourGanZhiIndex / 10
        // 时干支在旬内的序号，用于八门偏移
        val xunOffset = hourGanZhiIndex % 10

        // 时干支所在旬的旬首遁干
        val xunShouGan = XUN_HEAD_STEMS[xunIndex]

        val diPan = buildDiPan(juNumber, isYang)

        // 值符：旬首遁干在地盘所在宫位
        val behindCell = diPan.entries.first { it.value == xunShouGan }.key
        // Every stem from 戊 to 乙 sits in one palace, so the lookup above always finds one.
        // ORIG_STAR_AT covers all nine palaces, centre included.
        val zhiFuStar = ORIG_STAR_AT.getValue(behindCell)
        // 中五宫寄坤二宫取值使门
        val zhiShiDoor = ORIG_DOOR_AT.getValue(if (behindCell == 5) 2 else behindCell)

        // 时干在地盘所在宫位；时干为甲时取值符宫
        val speedCell = if (hourGanIndex == 0) {
            // 甲 is absent from DI_PAN_ORDER, so a 甲 hour would make first() throw. It takes the
            // head stem's palace instead, which makes starDelta zero.
            behindCell
        } else {
            diPan.entries.first { it.value == stems[hourGanIndex] }.key
        }

        // ===== 4. 计算九宫排列 =====
        val xunKongStr = hourXunKongString(xunIndex)
        val maXing = hourMaXingString(hourZhiIndex)

        val palaces = calculatePalaces(
            diPan, isYang,
            behindCell, speedCell,
            xunOffset,
            xunKongStr, maXing
        )

        // ===== 5. 计算吉凶 =====
        val auspiciousLevel = calculateAuspiciousLevel(palaces)

        // ===== 6. 生成解读 =====
        val interpretation = generateInterpretation(
            palaces, juNumber, zhiFuStar,
            zhiShiDoor,
            isYang
        )

        return QimenChart(
            palaces = palaces,
            fourPillars = FourPillars(
                yearStem   = stems[yearGanIndex],
                yearBranch = branches[yearZhiIndex],
                monthStem  = stems[monthGanIndex],
                monthBranch = branches[monthZhiIndex],
                dayStem    = stems[dayGanIndex],
                dayBranch  = branches[dayZhiIndex],
                hourStem   = stems[hourGanIndex],
                hourBranch = branches[hourZhiIndex]
            ),
            basePattern = "${juNumber}局",
            numericPattern = juNumber,
            yinYang = dunType,
            shiKe = shiKe,
            zhiFu = zhiFuStar,
            zhiShi = zhiShiDoor,
            xunKong = xunKongStr,
            maXing = maXing,
            auspiciousLevel = auspiciousLevel,
            interpretation = interpretation
        )
    }

    /**
     * 按年干推月干（五虎遁）
     */
    private fun getMonthStemIndex(yearGanIndex: Int, monthZhiIndex: Int): Int {
        val baseIndex = when (yearGanIndex) {
            0, 5 -> 2   // 甲/己 → 丙
            1, 6 -> 4   // 乙/庚 → 戊
            2, 7 -> 6   // 丙/辛 → 庚
            3, 8 -> 8   // 丁/壬 → 壬
            4, 9 -> 0   // 戊/癸 → 甲
            else -> 2
        }
        // 寅 opens the year, so offsets count from 寅. For a 甲 year, 卯 (3) gives 2 + 1 = 3 (丁), and
        // 子 (0) gives offset 10 and 12 % 10 = 2 (丙).
        val offset = (monthZhiIndex - 2 + 12) % 12
        return (baseIndex + offset) % 10
    }

    /**
     * One-based form of the same hour branch index, so the 子 hour (index 0) gives 1.
     */
    private fun getShiKe(hour: Int): Int = ChineseCalendar.getTimePeriodIndex(hour) + 1

    private fun getHourStemIndex(dayGanIndex: Int, hourZhiIndex: Int): Int {
        val baseIndex = when (dayGanIndex) {
            0, 5 -> 0   // 甲己 → 甲
            1, 6 -> 2   // 乙庚 → 丙
            2, 7 -> 4   // 丙辛 → 戊
            3, 8 -> 6   // 丁壬 → 庚
            4, 9 -> 8   // 戊癸 → 壬
            else -> 0
        }
        // The base is the stem of the 子 hour. For a 丙 day the base is 4, and 午 (6) gives 10 % 10 =
        // 0 (甲). Every base is even, so the result keeps the branch's parity, as ganZhi60Index
        // requires.
        return (baseIndex + hourZhiIndex) % 10
    }

    /** 返回公历日期当前的节气序号，当年内找不到则返回 21。 */
    private fun currentSolarTermIndex(date: LocalDate): Int {
        var bestIdx = -1
        var bestDate: LocalDate? = null
        // January terms come last in the list, so the loop keeps the latest qualifying date, not
        // the highest index. On 10 January only 1-6 qualifies, giving 22. On 25 December, 12-22 is
        // later than both January terms, giving 21.
        for ((idx, entry) in solarTermDates.withIndex()) {
            val (m, d) = entry
            val termDate = LocalDate.of(date.year, m, d)
            // 找日期 ≤ 当天的最近节气（按天级别粒度）
            if (!date.isBefore(termDate)) {
                if (bestDate == null || termDate.isAfter(bestDate)) {
                    bestIdx = idx
                    bestDate = termDate
                }
            }
        }
        // Every term date uses the input's year, so 1 to 5 January precede all of them and fall
        // back to 21, the previous December's term. Only the day counts; the time of day never moves the term.
        return if (bestIdx >= 0) bestIdx else 21
    }

    private fun getYuanIndex(dayGanIndex: Int, dayZhiIndex: Int): Int {
        // The stem mod 5 is at most 4, so adding 12 keeps diff non-negative. 甲子 gives 0 and 己卯
        // gives 3 (upper), 甲寅 gives 2 (middle) and 甲辰 gives 4 (lower).
        val diff = (dayZhiIndex - dayGanIndex % 5 + 12) % 12
        return when (diff) {
            0, 3, 6, 9 -> 0  // 上元
            11, 2, 5, 8 -> 1 // 中元
            else -> 2        // 下元
        }
    }

    /** 地支 → 宫位索引 (1-9)，用于标记旬空和马星 */
    @Suppress("CyclomaticComplexMethod")
    private fun branchToPalaceIndex(branch: String): Int? = when (branch) {
        "卯" -> 3   // 震
        "酉" -> 7   // 兑
        "午" -> 9   // 离
        "子" -> 1   // 坎
        "寅" -> 8   // 艮
        "申" -> 2   // 坤
        "巳" -> 4   // 巽
        "亥" -> 6   // 乾
        "辰" -> 4   // 巽
        "戌" -> 6   // 乾
        "丑" -> 8   // 艮
        "未" -> 2   // 坤
        else -> null
    }

    /**
     * 计算九宫排列
     *
     * @param diPan          当前局地盘排布 (宫位->天干)
     * @param isYang         是否阳遁
     * @param behindCell     值符宫（旬首遁干所在地盘宫位）
     * @param wexCell        时干所在地盘宫位（九星转至此宫，八神由此起）
     * @param wexOffset      八门偏移量（时干支在旬内的序号）
     * @param xunKongStr     旬空地支字符串
     * @param maXing         马星地支字符串
     */
    private fun calculatePalaces(
        diPan: Map<Int, String>,
        isYang: Boolean,
        behindCell: Int,
        wexCell: Int,
        wexOffset: Int,
        xunKongStr: String?,
        maXing: String?
    ): List<Palace> {
        // 阳遁顺行，阴遁逆行
        val direction = if (isYang) 1 else -1

        // 九星整体旋转量：值符宫转至时干宫
        val starDelta = wexCell - behindCell
        // Maps a palace back to the home palace of the star that now sits there. With behindCell 3
        // and wexCell 7, the delta is 4, so palace 7 maps back to 3 and the duty star rests on the
        // hour stem's palace. Stars, unlike doors and spirits, rotate through all nine palaces.
        fun computeStarPalace(index: Int): Int = ((index - 1 - starDelta) % 9 + 9) % 9 + 1

        // 八门按旬内序号整体偏移 — 阳遁顺行，阴遁逆行
        val doorAt = HashMap<Int, QimenDoor>()
        // In yin escape the shift runs backward. Offset 2 moves the door at palace 1 (ring index
        // 0) to index 6, which is palace 8. Every ORIG_DOOR_AT key is in OUTER_RING, so indexOf
        // finds each one.
        for ((baseIdx, door) in ORIG_DOOR_AT) {
            // Shifting all eight doors by one amount along the eight outer palaces is a bijection,
            // so every outer palace gets exactly one door and the centre none. Yang with offset 3
            // moves door 7 to palace 1.
            val offset = (OUTER_RING.indexOf(baseIdx) + direction * wexOffset)
            val adjusted = (offset % 8 + 8) % 8
            doorAt[OUTER_RING[adjusted]] = door
        }

        // 八神从时干宫起依次排布 — 阳遁顺行，阴遁逆行
        val spiritAt = HashMap<Int, QimenSpirit>()
        for ((idx, spirit) in SPIRIT_ORDER.withIndex()) {
            // The eight steps stay distinct mod 8, so each spirit lands in its own outer palace
            // and the centre gets none (中五宫寄坤二宫); yang from 3 fills 3, 4, 6..9, 1 and
            // 2.
            val offset = (OUTER_RING.indexOf(if (wexCell == 5) 2 else wexCell) + direction * idx)
            val position = (offset % 8 + 8) % 8
            spiritAt[OUTER_RING[position]] = spirit
        }

        // Each character is looked up on its own. 戌亥 sends both branches to palace 6, so only one
        // palace is marked, while 寅卯 marks 8 and 3.
        val xunKongCells = xunKongStr?.mapNotNull { branchToPalaceIndex(it.toString()) } ?: emptyList()
        val maXingCell = maXing?.let { branchToPalaceIndex(it) }

        return (1..9).map { cell ->
            val position = QimenPosition.fromIndex(cell)
            // 转到本宫的九星所来自的原宫
            val starCell = computeStarPalace(cell)
            // The heaven-plate stem is the earth stem of this same home palace, so stem and star
            // travel together.
            val star = ORIG_STAR_AT.getValue(starCell)

            val door = doorAt[cell]

            // doorAt and spiritAt hold only outer palaces, so palace 5 gets a null door and spirit
            // and an empty rest.
            Palace(
                position = position,
                tianPanStem = diPan[starCell] ?: "",
                diPanStem = diPan[cell] ?: "",
                door = door,
                star = star,
                spirit = spiritAt[cell],
                element = position.element,
                isKongWang = cell in xunKongCells,
                isMaXing = maXingCell == cell,
                rest = if (door != null) calculateRest(position, door) else ""
            )
        }
    }

    private fun calculateRest(position: QimenPosition, door: QimenDoor): String {
        val posElement = position.element
        val doorElement = door.element
        // The result is 得 when palace and door share an element or either generates the other, so
        // a WOOD palace with a FIRE door passes. Only pairs where one controls the other give 不得.
        if (posElement == doorElement) return "得"
        // 五行相生：木→火→土→金→水→木
        val generates = mapOf(
            Element.WOOD to Element.FIRE,
            Element.FIRE to Element.EARTH,
            Element.EARTH to Element.METAL,
            Element.METAL to Element.WATER,
            Element.WATER to Element.WOOD
        )
        return when {
            generates[posElement] == doorElement -> "得"
            generates[doorElement] == posElement -> "得"
            else -> "不得"
        }
    }

    private fun calculateAuspiciousLevel(palaces: List<Palace>): Int {
        // From a base of 5, each KAI, XIU or SHENG door adds one and each SI or SHANG door
        // subtracts one. Other doors and the null centre door change nothing, and the total is
        // clamped to 1..9.
        var level = 5
        for (palace in palaces) {
            when (palace.door) {
                QimenDoor.KAI, QimenDoor.XIU, QimenDoor.SHENG -> level++
                QimenDoor.SI, QimenDoor.SHANG -> level--
                else -> {}
            }
        }
        return level.coerceIn(1, 9)
    }

    private fun generateInterpretation(
        palaces: List<Palace>,
        basePattern: Int,
        zhiFu: QimenStar,
        zhiShi: QimenDoor,
        isYang: Boolean
    ): String {
        // Counts go by the door's auspicious flag, so the centre's null door counts in neither
        // total. Five favourable doors give 吉, and one gives 凶.
        val jiMenCount = palaces.count { it.door?.auspicious == true }
        val overallAssessment = when {
            jiMenCount >= 6 -> "大吉"
            jiMenCount >= 4 -> "吉"
            jiMenCount >= 2 -> "中平"
            else -> "凶"
        }

        val dunType = if (isYang) "阳遁" else "阴遁"
        val changeDesc = if (isYang) "顺行" else "逆行"
        // The search prefers KAI, then SHENG, then XIU, taking the first palace in order 1 to 9.
        // It falls back to palace 1 when none matches.
        val bestDoor = palaces.firstOrNull { it.door == QimenDoor.KAI }
            ?: palaces.firstOrNull { it.door == QimenDoor.SHENG }
            ?: palaces.firstOrNull { it.door == QimenDoor.XIU }
            ?: palaces.first()

        return """
            【$dunType ${basePattern}局 $changeDesc】

            值符星: ${zhiFu.chinese}（${zhiFu.shortDesc}）
            值使门: ${zhiShi.chinese}（${zhiShi.shortDesc}）
            最佳宫位: ${bestDoor.position.guaName}宫

            吉门: ${jiMenCount}个
            凶门: ${palaces.count { it.door?.auspicious == false }}个

            综合评价: $overallAssessment
            建议: ${getSuggestion(bestDoor)}
        """.trimIndent()
    }

    private fun getSuggestion(palace: Palace): String {
        // The when has no else, so it must list every door plus null. Even the doorless centre
        // palace gets a suggestion.
        return when (palace.door) {
            QimenDoor.KAI -> "宜开创新事业、求职业、开业"
            QimenDoor.XIU -> "宜休息调养、从事水相关行业"
            QimenDoor.SHENG -> "宜求财置产、疗病"
            QimenDoor.SI -> "宜静养休息、丧事祭祀"
            QimenDoor.SHANG -> "宜小心谨慎、避免冒险"
            QimenDoor.DU -> "宜学习进修、保密防泄"
            QimenDoor.JING -> "宜文书谋划、利演说"
            QimenDoor.JING_DU -> "宜谋划策略、防口舌"
            QimenDoor.ZHONG -> "宜中庸平衡"
            null -> "此宫门空，宜静守待时"
        }
    }

    /** 地支 → 马星位：申子辰→寅, 寅午戌→申, 巳酉丑→亥, 亥卯未→巳 */
    private fun hourMaXingString(hourZhiIndex: Int): String? = when (hourZhiIndex) {
        // Indices 0, 4 and 8 are 子, 辰 and 申, so a 辰 hour gives 寅. Every index from 0 to 11 is
        // covered, so null comes only from values outside that range.
        0, 4, 8 -> "寅"
        3, 7, 11 -> "巳"
        2, 6, 10 -> "申"
        1, 5, 9 -> "亥"
        else -> null
    }
}
