/*
 * Builds the "birth sky" record for a user profile from the moon age and phase, a visibility value
 * for each dragon mansion, the BaZi year, month and day pillars, the lunar date, and a nearby
 * solar term. generate is the only public entry point. It calls each calculator once, then passes
 * the results through private lookups that turn phases, mansion indices, months and days into
 * fixed Chinese text. The dominant mansion index is the key the results share: -1 means no mansion
 * has positive visibility, and the star helpers then fall back to their hidden-dragon text. The
 * object keeps no state between calls.
 */
package com.evvorio.app.data

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.calculation.ChineseCalendar
import com.evvorio.app.domain.utils.DragonAsterismData
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import kotlin.math.abs

/**
 * 出生天象叙事生成器
 *
 * 整合月相、苍龙七宿、八字干支、农历与节气的计算结果，
 * 输出"你出生那天的天象"模块所需的全部字段。
 */
object BirthCelestialNarrator {

    /**
     * 分析用户出生天象，返回结构化结果
     *
     * @param profile      用户档案（含出生日期、时辰、性别）
     * @return 天象叙事结果，包含星宿/月相/干支等所有字段；出生日期缺失时返回 null
     */
    fun generate(profile: UserProfile): BirthCelestialNarrative? {
        // A missing birth date is the only case that returns null.
        val birthDate = profile.birthDate ?: return null
        val birthTime = profile.birthTimeOrNoon

        // 月相分析
        val moonAge = MoonPhaseCalculator.getMoonAge(birthDate)
        val moonPhase = MoonPhaseCalculator.MoonPhase.fromAge(moonAge)

        // 东方苍龙七宿：取出生当日可见度最高的一宿
        val visibilityList = DragonAsterismData.getVisibilityForBirthday(birthDate.dayOfYear)
        // maxOrNull gives null for an empty list, so an empty list falls to 0.0 and leads to index
        // -1 below.
        val maxVis = visibilityList.maxOrNull() ?: 0.0
        // 可见度最大值不大于 0 时无主导宿，索引为 -1
        val dominantIndex = if (maxVis <= 0.0) -1 else visibilityList.indices.maxBy { visibilityList[it] }
        // This relies on the visibility list having the same order and length as
        // DragonAsterismData.mansions.
        val dominantMansion = if (dominantIndex >= 0) DragonAsterismData.mansions[dominantIndex] else null

        // 八字年、月、日柱干支
        val baZi = BaziCalculator().calculate(birthDate, birthTime, profile.genderType)
        // Each pillar is the stem text followed by the branch text. Only the year, month and day
        // pillars are kept.
        val yearGz   = baZi.yearPillar.stem.chinese + baZi.yearPillar.branch.chinese
        val monthGz  = baZi.monthPillar.stem.chinese + baZi.monthPillar.branch.chinese
        val dayGz    = baZi.dayPillar.stem.chinese + baZi.dayPillar.branch.chinese

        // 农历日期中文
        val lunar = ChineseCalendar.gregorianToLunar(birthDate)
        val lunarMonthCn = lunarMonthChinese(lunar.month)
        val lunarDayCn   = lunarDayChinese(lunar.day)

        // 节气（前后 1 天内视为节气当日）
        val solarTerm = getSolarTermName(birthDate.monthValue, birthDate.dayOfMonth)

        // --- 拼接字段 ---
        val labelSub = buildList {
            // The segments are joined with " · ". The solar term segment is left out when no term
            // is within a day.
            add("公历 ${birthDate.year}年${birthDate.monthValue}月${birthDate.dayOfMonth}日")
            add("${yearGz}年$lunarMonthCn$lunarDayCn")
            solarTerm?.let { add(it) }
        }.joinToString(" · ")

        val moonDesc = getMoonDescription(moonPhase)
        // 无主导宿时五行元素留空
        val dominantElem = if (dominantIndex >= 0) getMansionElement(dominantIndex) else ""
        // This checks the maximum visibility again itself, so it gives "苍龙潜渊" when either check
        // fails.
        val starDesc = getStarDescription(dominantIndex, visibilityList)
        val seasonPrefix = getSeasonPrefix(birthDate.monthValue)
        // The title is the season prefix, then the star phrase, then the short moon phrase, joined
        // with full-width commas.
        val shortTitle = "$seasonPrefix，$starDesc，你降临于${moonDesc}之下"

        // submerged is true exactly when dominantIndex is -1, which is also when the mansion name
        // and body part are empty.
        return BirthCelestialNarrative(
            headline    = "你出生那天的天象",
            dateDisplay = labelSub,
            moonPhase   = moonPhase,
            moonAge     = moonAge,
            moonDescription       = getMoonNarrative(moonPhase),
            dominantMansion       = dominantMansion?.name ?: "",
            mansionBodyPart       = dominantMansion?.bodyPart ?: "",
            dominantIndex         = dominantIndex,
            submerged             = dominantIndex < 0,   // 无主导宿
            visibility            = visibilityList,
            starDescription       = getStarNarrative(dominantIndex),
            poeticSummary         = shortTitle,
            yearPillar            = yearGz,              // = baZi.yearPillar
            monthPillar           = monthGz,             // = baZi.monthPillar
            dayPillar             = dayGz,               // = baZi.dayPillar
            solarTerm             = solarTerm,
            seasonPrefix          = seasonPrefix,
            mansionElement        = dominantElem
        )
    }

    // ===== 辅助方法 =====

    /** 按月日查找节气名称，前后 1 天内视为节气当日 */
    private fun getSolarTermName(month: Int, day: Int): String? {
        val terms = listOf(
            Triple(1, 6, "小寒"), Triple(1, 20, "大寒"),
            Triple(2, 4, "立春"), Triple(2, 19, "雨水"),
            Triple(3, 6, "惊蛰"), Triple(3, 21, "春分"),
            Triple(4, 5, "清明"), Triple(4, 20, "谷雨"),
            Triple(5, 6, "立夏"), Triple(5, 21, "小满"),
            Triple(6, 6, "芒种"), Triple(6, 21, "夏至"),
            Triple(7, 7, "小暑"), Triple(7, 23, "大暑"),
            Triple(8, 7, "立秋"), Triple(8, 23, "处暑"),
            Triple(9, 8, "白露"), Triple(9, 23, "秋分"),
            Triple(10, 8, "寒露"), Triple(10, 23, "霜降"),
            Triple(11, 7, "立冬"), Triple(11, 22, "小雪"),
            Triple(12, 7, "大雪"), Triple(12, 22, "冬至")
        )
        // Within any month the terms are at least 14 days apart, so the ±1 day window can match
        // only one entry. Jan 5, 6 and 7 all return 小寒. Matching needs the same month, so month
        // ends never pick up the next month's term.
        return terms.firstOrNull { (m, d, _) -> m == month && abs(d - day) <= 1 }?.third
    }

    /**
     * Short moon phrase used inside the poetic title. The when covers every MoonPhase value, so it
     * needs no else branch.
     */
    private fun getMoonDescription(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
        MoonPhaseCalculator.MoonPhase.NEW_MOON        -> "晦暗新月"
        MoonPhaseCalculator.MoonPhase.WAXING_CRESCENT -> "初升蛾眉"
        MoonPhaseCalculator.MoonPhase.FIRST_QUARTER   -> "上弦半月"
        MoonPhaseCalculator.MoonPhase.WAXING_GIBBOUS  -> "渐盈之月"
        MoonPhaseCalculator.MoonPhase.FULL_MOON       -> "满月清辉"
        MoonPhaseCalculator.MoonPhase.WANING_GIBBOUS  -> "渐亏之月"
        MoonPhaseCalculator.MoonPhase.LAST_QUARTER    -> "下弦残照"
        MoonPhaseCalculator.MoonPhase.WANING_CRESCENT -> "晓月残弦"
    }

    /**
     * Longer phase text used for moonDescription in the result, one line for each phase.
     */
    private fun getMoonNarrative(phase: MoonPhaseCalculator.MoonPhase): String = when (phase) {
        MoonPhaseCalculator.MoonPhase.NEW_MOON        -> "月隐无光，万物归寂，适合内省与积蓄"
        MoonPhaseCalculator.MoonPhase.WAXING_CRESCENT -> "新月如钩，银辉初显，主萌发与生机"
        MoonPhaseCalculator.MoonPhase.FIRST_QUARTER   -> "半轮高悬，阴阳初分，主决断与行动"
        MoonPhaseCalculator.MoonPhase.WAXING_GIBBOUS  -> "月华渐满，光明在望，主积累与成长"
        MoonPhaseCalculator.MoonPhase.FULL_MOON       -> "皎月当空，清辉万里，主圆满与感召"
        MoonPhaseCalculator.MoonPhase.WANING_GIBBOUS  -> "盈极始缺，智慧内敛，主反思与传授"
        MoonPhaseCalculator.MoonPhase.LAST_QUARTER    -> "残月在天，半明半暗，主释放与决断"
        MoonPhaseCalculator.MoonPhase.WANING_CRESCENT -> "晓月如丝，将隐未隐，主直觉与休养"
    }

    /** 星象短句 — 标题用：直白说出生天象，含当值星宿名 */
    private fun getStarDescription(dominantIndex: Int, visibility: List<Double>): String {
        // If the visibility list is empty, this falls back to 0.0, the same as in generate.
        val maxV = (visibility.maxOrNull() ?: 0.0)
        return if (maxV <= 0.0 || dominantIndex < 0)
            "苍龙潜渊"  // 无主导宿
        else
            "${DragonAsterismData.mansions[dominantIndex].name}宿正明"
    }

    /** 农历月份中文，越界时返回正月 */
    private fun lunarMonthChinese(m: Int): String = listOf(
        "正月","二月","三月","四月","五月","六月",
        "七月","八月","九月","十月","冬月","腊月"
    ).getOrElse(m - 1) { "正月" }

    /** 农历日期中文 */
    private fun lunarDayChinese(d: Int): String {
        // Index 0 is empty so that nums[d] lines up with d. For example 1 gives 初一, 10 gives 初十,
        // 15 gives 十五, 20 gives 二十, 23 gives 廿三, and 30 or more gives 三十.
        val nums = listOf("", "一","二","三","四","五","六","七","八","九","十")
        return when {
            d <= 10 -> "初" + nums[d]
            d < 20  -> "十" + nums[d - 10]
            d == 20 -> "二十"
            d < 30  -> "廿" + nums[d - 20]
            else    -> "三十"
        }
    }

    /** 星宿对应的七曜，未知宿返回空串 */
    private fun getMansionElement(index: Int): String = when (index) {
        // The index order here matches getStarNarrative and the order of the mansion list.
        0 -> "木"    // 角
        1 -> "金"    // 亢
        2 -> "土"    // 氐
        3 -> "日"    // 房
        4 -> "月"    // 心
        5 -> "火"    // 尾
        6 -> "水"    // 箕
        else -> ""
    }

    /** 出生月份的季节描述 */
    private fun getSeasonPrefix(month: Int): String = when (month) {
        in 3..5 -> "春风初度"
        in 6..8 -> "盛夏流火"
        in 9..11 -> "秋气肃杀"
        else -> "朔风凛冽"
    }

    /** 星象叙事 */
    private fun getStarNarrative(dominantIndex: Int): String = when (dominantIndex) {
        // Indices 0 to 6 each get a fixed line. Index -1 and any other value fall to the else
        // text.
        0 -> "角宿为龙角，主创始与开拓，如龙首破云而出"
        1 -> "亢宿为龙颈，主刚直与清高，如苍龙昂首而立"
        2 -> "氐宿为龙胸，主根基与安定，如龙蟠于沃土之上"
        3 -> "房宿为龙腹，主明堂与布政，如龙驾云施雨泽"
        4 -> "心宿为龙心，主天王之位，如龙心火明照四方"
        5 -> "尾宿为龙尾，主后嗣与收藏，如龙尾拂星河"
        6 -> "箕宿为龙尾末，主簸扬与风动，如龙尾掀起天风"
        else -> "苍龙七宿隐于天际，静候时机"
    }
}
