/*
 * Turns a birth date into a six-line Liuren chart with a formatted text reading. calculate gets
 * month and day stem/branch indices from ChineseCalendar, steps those indices to build six lines,
 * scores each line to pick a main palace, and then renders the interpretation. Each step uses the
 * previous step's output. Stems and branches travel as integer indices into StemType.values() and
 * BranchType.values(). The class keeps no state, and its lookup tables are local values built on
 * each call.
 */
package com.evvorio.app.calculation

import com.evvorio.app.domain.model.LiurenChart
import com.evvorio.app.domain.model.LiurenLine
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.app.domain.model.enums.Yinyang
import java.time.LocalDate
import java.time.LocalTime

/**
 * Liuren Calculator
 */
class LiurenCalculator {

    /**
     * The order is fixed: the six lines need all four indices, the main palace needs the lines,
     * and the interpretation needs both.
     */
    fun calculate(birthDate: LocalDate, birthTime: LocalTime): com.evvorio.app.domain.model.LiurenChart {
        val year = birthDate.year
        val month = birthDate.monthValue
        val day = birthDate.dayOfMonth

        // Calculate month stem (天干)
        val monthStemIndex = getMonthStemForLiuren(year, month, day)

        // Calculate month branch (地支) based on solar term
        val monthBranchIndex = ChineseCalendar.getMonthBranchBySolarTerm(year, month, day)

        // Calculate day stem and branch
        val dayStemIndex = ChineseCalendar.getDayStemIndex(year, month, day)
        val dayBranchIndex = ChineseCalendar.getDayBranchIndex(year, month, day)

        // Calculate six lines
        val sixLines = calculateSixLines(monthStemIndex, monthBranchIndex, dayStemIndex, dayBranchIndex)

        // Determine main palace
        val mainPalaceIndex = determineMainPalace(sixLines)

        // Generate interpretation
        val interpretation = generateInterpretation(
            monthStemIndex, monthBranchIndex, dayStemIndex, dayBranchIndex,
            sixLines, mainPalaceIndex
        )

        // The indices are used directly as enum ordinals, so an out-of-range index throws here.
        return com.evvorio.app.domain.model.LiurenChart(
            monthStem = StemType.values()[monthStemIndex],
            monthBranch = BranchType.values()[monthBranchIndex],
            dayStem = StemType.values()[dayStemIndex],
            dayBranch = BranchType.values()[dayBranchIndex],
            sixLines = sixLines,
            mainPalace = mainPalaceIndex,
            interpretation = interpretation
        )
    }

    // Calculate month stem for Liuren (五虎遁)
    private fun getMonthStemForLiuren(year: Int, month: Int, day: Int): Int {
        val baziYear = ChineseCalendar.getBaziYear(year, month, day)
        // Adding 10 before the second modulo keeps the index non-negative for years below 4; for
        // 2024, (2020 % 10 + 10) % 10 = 0.
        val yearStemIndex = ((baziYear - 4) % 10 + 10) % 10

        val monthBranchIndex = ChineseCalendar.getMonthBranchBySolarTerm(year, month, day)
        val yinBranchStem = yearStemIndex % 5
        // Only the year stem modulo 5 matters, and this gives the stem for branch index 2; year
        // stem 0 or 5 gives (0 * 2 + 2) % 10 = 2.
        val monthStemIndex = (yinBranchStem * 2 + 2) % 10

        // Counts months forward from branch index 2 and wraps at 12. With base stem 2, branch 4
        // gives (2 + 2) % 10 = 4, and branch 0 gives (2 + 10) % 10 = 2.
        return (monthStemIndex + (monthBranchIndex - 2 + 12) % 12) % 10
    }

    // Calculate six lines
    private fun calculateSixLines(
        monthStem: Int,
        monthBranch: Int,
        dayStem: Int,
        dayBranch: Int
    ): List<com.evvorio.app.domain.model.LiurenLine> {
        val lines = mutableListOf<com.evvorio.app.domain.model.LiurenLine>()

        for (i in 0 until 6) {
            // For monthStem 8, dayStem 5, monthBranch 10 and i = 3, the stem is (8 + 5 + 3) % 10 =
            // 6 and the branch is 13 % 12 = 1.
            val branchIndex = (monthBranch + i) % 12
            val stemIndex = (monthStem + dayStem + i) % 10

            // position is one-based for display, while the zero-based i selects the description
            // template.
            lines.add(
                com.evvorio.app.domain.model.LiurenLine(
                    position = i + 1,
                    stem = StemType.values()[stemIndex],
                    branch = BranchType.values()[branchIndex],
                    description = getLineDescription(
                        StemType.values()[stemIndex],
                        BranchType.values()[branchIndex],
                        i
                    )
                )
            )
        }

        return lines
    }

    // Get line description
    private fun getLineDescription(
        stem: StemType,
        branch: BranchType,
        position: Int
    ): String {
        // All six templates are built on every call, but only the one at position is returned.
        // Template 2 is reached only when position is 2, so it always reads 20%.
        val descriptions = listOf(
            "${stem.chinese}${branch.chinese} - 主导 ${getElementMeaning(stem.element)}",
            "${stem.chinese}${branch.chinese} - 影响 ${getYinyangMeaning(stem.yinyang)}",
            "${stem.chinese}${branch.chinese} - 变化 ${position * 10}%",
            "${stem.chinese}${branch.chinese} - 关键 ${getPositionMeaning(position)}",
            "${stem.chinese}${branch.chinese} - 辅助 ${getElementMeaning(branch.element)}",
            "${stem.chinese}${branch.chinese} - 结果 ${getResultMeaning(stem, branch)}"
        )
        // Positions outside 0..5 fall back to 未知; calculateSixLines only passes 0..5.
        return descriptions.getOrElse(position) { "未知" }
    }

    private fun getElementMeaning(element: Element): String {
        return when (element) {
            Element.WOOD -> "木主生发、东方、青色"
            Element.FIRE -> "火主炎热、南方、赤色"
            Element.EARTH -> "土主承载、中央、黄色"
            Element.METAL -> "金主坚硬、西方、白色"
            Element.WATER -> "水主流动、北方、黑色"
        }
    }

    private fun getYinyangMeaning(yinyang: Yinyang): String {
        return when (yinyang) {
            Yinyang.YANG -> "阳主动、积极、外向"
            Yinyang.YIN -> "阴主静、消极、内向"
        }
    }

    private fun getResultMeaning(stem: StemType, branch: BranchType): String {
        val sameElement = stem.element == branch.element
        val diffYinyang = stem.yinyang != branch.yinyang

        // The four outcomes rank the same way as calculateBalance scores of 3, 2, 1 and 0, so the
        // wording and the main-palace choice agree.
        return when {
            sameElement && diffYinyang -> "阴阳相合，大吉"
            sameElement -> "同气相求，中吉"
            diffYinyang -> "阴阳相济，小吉"
            else -> "需谨慎对待"
        }
    }

    // Determine main palace
    private fun determineMainPalace(lines: List<com.evvorio.app.domain.model.LiurenLine>): Int {
        // Because the maximum starts at 0 and the comparison is strict, the first of any tied
        // lines wins. If every line scores 0, or the list is empty, the result is 0. Scores [1, 3,
        // 3, 0, 2, 1] give index 1, a zero-based index unlike position.
        var maxValue = 0
        var maxIndex = 0

        lines.forEachIndexed { index, line ->
            val value = calculateBalance(line.stem, line.branch)
            if (value > maxValue) {
                maxValue = value
                maxIndex = index
            }
        }

        return maxIndex
    }

    /**
     * A shared element adds 2 and differing yin-yang adds 1, giving a score from 0 to 3.
     */
    private fun calculateBalance(stem: StemType, branch: BranchType): Int {
        var score = 0
        if (stem.element == branch.element) score += 2
        if (stem.yinyang != branch.yinyang) score += 1
        return score
    }

    // Generate interpretation
    private fun generateInterpretation(
        monthStem: Int,
        monthBranch: Int,
        dayStem: Int,
        dayBranch: Int,
        sixLines: List<com.evvorio.app.domain.model.LiurenLine>,
        mainPalace: Int
    ): String {
        // Only the elements of the month stem and the day stem are compared; branches play no
        // part.
        val elementRelation = getElementRelation(
            StemType.values()[monthStem].element,
            StemType.values()[dayStem].element
        )

        // getOrNull yields null for an empty line list, and the main judgment then prints an empty
        // string.
        val mainLine = sixLines.getOrNull(mainPalace)

        return buildString {
            append("六壬课分析").append('\n')
            append("============").append('\n').append('\n')
            append("月将: ${StemType.values()[monthStem].chinese}${BranchType.values()[monthBranch].chinese}").append('\n')
            append("日干: ${StemType.values()[dayStem].chinese}${BranchType.values()[dayBranch].chinese}").append('\n').append('\n')
            append("五行关系: $elementRelation").append('\n').append('\n')
            append("六爻分析:").append('\n')
            sixLines.forEachIndexed { index, line ->
                val prefix = if (index == mainPalace) "★ " else "  "
                append("$prefix${line.position}: ${line.description}").append('\n')
            }
            append('\n')
            append("主要判断: ${mainLine?.description ?: ""}").append('\n').append('\n')
            append("总体建议: ${getOverallSuggestion(elementRelation, mainLine)}").append('\n')
        }
    }

    private fun getElementRelation(element1: Element, element2: Element): String {
        // shengKe maps each element to the one it generates, and keSheng maps it to the one it
        // overcomes.
        val shengKe = mapOf(
            Element.WOOD to Element.FIRE,
            Element.FIRE to Element.EARTH,
            Element.EARTH to Element.METAL,
            Element.METAL to Element.WATER,
            Element.WATER to Element.WOOD
        )

        val keSheng = mapOf(
            Element.WOOD to Element.EARTH,
            Element.FIRE to Element.METAL,
            Element.EARTH to Element.WATER,
            Element.METAL to Element.WOOD,
            Element.WATER to Element.FIRE
        )

        // With these maps, any two different elements fall into exactly one of four cases. The
        // else branch is therefore reached only when element2 generates element1, for example FIRE
        // and WOOD.
        return when {
            element1 == element2 -> "比和关系"
            shengKe[element1] == element2 -> "${element1.chinese}生${element2.chinese}，相生关系"
            keSheng[element1] == element2 -> "${element1.chinese}克${element2.chinese}，相克关系"
            keSheng[element2] == element1 -> "${element2.chinese}克${element1.chinese}，被克关系"
            else -> "相生相克复杂"
        }
    }

    private fun getOverallSuggestion(elementRelation: String, mainLine: com.evvorio.app.domain.model.LiurenLine?): String {
        return when {
            // Matching is by substring in this order. 相生相克复杂 contains 相生 and so lands in the
            // second branch, while 被克关系 contains none of the three keys and falls to the default.
            elementRelation.contains("比和") -> "诸事顺遂，宜稳中求进"
            elementRelation.contains("相生") -> "贵人相助，宜积极进取"
            elementRelation.contains("相克") -> "需谨慎行事，宜化解"
            else -> "综合分析，灵活应对"
        }
    }

    private fun getPositionMeaning(position: Int): String {
        // Takes the zero-based line index, matching the order of the description templates.
        return when (position) {
            0 -> "起始"
            1 -> "发展"
            2 -> "变化"
            3 -> "高峰"
            4 -> "转折"
            5 -> "结果"
            else -> "未知"
        }
    }
}
