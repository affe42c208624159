/** Stands in for the app's API server: the daily fortune (POST /bazi/fortune-analysis). */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.format.DateTimeParseException

/** The sexagenary day and the five elements, enough for the day master and the day's stem. */
object Ganzhi {
    val STEMS = listOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
    val BRANCHES = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    val ELEMENTS = listOf("WOOD", "FIRE", "EARTH", "METAL", "WATER")
    val ELEMENT_NAMES = listOf("木", "火", "土", "金", "水")

    /** 0 = 甲子; 2000-01-01 was a 戊午 day (54). */
    fun dayIndex(date: LocalDate): Int = Math.floorMod(date.toEpochDay() + 17, 60)

    fun stem(date: LocalDate) = dayIndex(date) % 10
    fun dayName(date: LocalDate) = STEMS[dayIndex(date) % 10] + BRANCHES[dayIndex(date) % 12]

    /** The element (index into [ELEMENTS]) of a stem. */
    fun stemElement(stem: Int) = stem / 2

    /** Steps from [me] to [other] along the generating cycle: 0 same, 1 I generate, 2 I control, 3 controls me, 4 generates me. */
    fun relation(me: Int, other: Int) = (other - me + 5) % 5
}

/**
 * POST /bazi/fortune-analysis: the day master is the birth day's stem; the target day's stem (today when targetDate
 * is absent) scores each category by its five-element relation to the day master. Texts are built from these.
 */
object FortuneArea : StubArea {
    /** Per relation (see [Ganzhi.relation]): the ten-god name, and the career, wealth, love, health scores. */
    private val RELATIONS = listOf(
        "比劫" to listOf(62, 48, 58, 78),
        "食伤" to listOf(66, 74, 72, 60),
        "财星" to listOf(70, 88, 80, 58),
        "官杀" to listOf(84, 60, 70, 46),
        "印星" to listOf(76, 56, 64, 86)
    )
    private val FAVORABLE = listOf(
        listOf("会友", "健身"), listOf("创作", "表达"), listOf("理财", "签约"), listOf("求职", "面试"), listOf("学习", "进修")
    )
    private val UNFAVORABLE = listOf(
        listOf("借贷", "合伙"), listOf("争辩", "顶撞"), listOf("冒进", "豪赌"), listOf("熬夜", "冲突"), listOf("拖延", "空想")
    )

    override fun install(server: StubServer) {
        server.post("/bazi/fortune-analysis", auth = false) { call ->
            val birth = parse(call.required("birthDate"))
            call.required("birthTime")
            val gender = call.required("gender")
            val target = call.str("targetDate")?.let(::parse) ?: LocalDate.now()
            ok(analysis(birth, gender, target))
        }
    }

    private fun parse(text: String): LocalDate = try {
        LocalDate.parse(text)
    } catch (e: DateTimeParseException) {
        throw StubError(400, "日期格式应为 yyyy-MM-dd")
    }

    private fun level(score: Int) = when {
        score >= 85 -> "大吉"
        score >= 70 -> "吉"
        score >= 55 -> "平"
        score >= 40 -> "凶"
        else -> "大凶"
    }

    private fun analysis(birth: LocalDate, gender: String, target: LocalDate): Map<String, Any?> {
        val master = Ganzhi.stem(birth)
        val masterElement = Ganzhi.stemElement(master)
        val dayStem = Ganzhi.stem(target)
        val rel = Ganzhi.relation(masterElement, Ganzhi.stemElement(dayStem))
        val (god, scores) = RELATIONS[rel]
        // Yin and yang of the two stems: the same polarity sharpens the day, the other softens it.
        val polarity = if (master % 2 == dayStem % 2) 4 else -2
        val names = listOf("事业", "财运", "感情", "健康")
        val categories = names.mapIndexed { i, name ->
            val total = (scores[i] + polarity).coerceIn(0, 100)
            linkedMapOf(
                "category" to name, "dayunScore" to scores[i], "liunianScore" to scores[i],
                "liuyueScore" to scores[i], "liuriScore" to total, "totalScore" to total, "level" to level(total),
                "factors" to listOf("${Ganzhi.dayName(target)}日${god}当令", "日主${Ganzhi.STEMS[master]}${Ganzhi.ELEMENT_NAMES[masterElement]}")
            )
        }
        val overall = categories.sumOf { it["totalScore"] as Int } / categories.size
        val dayElement = Ganzhi.ELEMENT_NAMES[Ganzhi.stemElement(dayStem)]
        return linkedMapOf(
            "dayMaster" to linkedMapOf(
                "stem" to Ganzhi.STEMS[master], "element" to Ganzhi.ELEMENT_NAMES[masterElement],
                "yinyang" to if (master % 2 == 0) "阳" else "阴", "nayin" to null
            ),
            "currentLiuri" to linkedMapOf(
                "name" to "流日", "stem" to Ganzhi.STEMS[dayStem], "branch" to Ganzhi.dayName(target).substring(1),
                "stemBranch" to Ganzhi.dayName(target), "nayin" to null, "nayinElement" to null
            ),
            "careerFortune" to categories[0], "wealthFortune" to categories[1],
            "loveFortune" to categories[2], "healthFortune" to categories[3],
            "overallScore" to overall, "overallLevel" to level(overall),
            "highlights" to listOf("${god}之日，宜${FAVORABLE[rel].first()}"),
            "summary" to "日主${Ganzhi.STEMS[master]}${Ganzhi.ELEMENT_NAMES[masterElement]}，" +
                "${target}逢${Ganzhi.dayName(target)}日（$dayElement），见$god。" +
                "${if (gender == "FEMALE") "坤" else "乾"}造今日综合 $overall 分。",
            "fortuneQuote" to "${god}临日，${level(overall)}",
            "dailyShenSha" to linkedMapOf("dayStemBranch" to Ganzhi.dayName(target)),
            "todayFavorable" to FAVORABLE[rel].mapIndexed { i, a -> linkedMapOf("activity" to a, "score" to 90 - i * 10, "reason" to "${god}所宜") },
            "todayUnfavorable" to UNFAVORABLE[rel].map { a -> linkedMapOf("activity" to a, "score" to 30, "reason" to "${god}所忌", "suggestion" to "缓行") },
            "favorableNote" to null
        )
    }
}
