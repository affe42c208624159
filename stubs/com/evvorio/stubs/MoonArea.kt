/** Stands in for the app's API server: the moon (/moon/...: phase, personality, wellness) and wishes (/moon-wish/...). */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.sin

/** The moon's age in days (0 = new moon) at noon of a date, from the Sun–Moon elongation. */
object MoonPhase {
    const val SYNODIC_MONTH = 29.530588853

    /** The eight phases by age: code, Chinese name. */
    private val PHASES = listOf(
        "NEW_MOON" to "新月", "WAXING_CRESCENT" to "蛾眉月", "FIRST_QUARTER" to "上弦月", "WAXING_GIBBOUS" to "盈凸月",
        "FULL_MOON" to "满月", "WANING_GIBBOUS" to "亏凸月", "LAST_QUARTER" to "下弦月", "WANING_CRESCENT" to "残月"
    )

    fun age(date: LocalDate): Double {
        // Days from J2000.0 (2000-01-01 12:00 TT) to noon of the date.
        val d = date.toEpochDay() - 10957.0
        val t = d / 36525.0
        fun rad(deg: Double) = deg * PI / 180.0
        fun norm(deg: Double) = (deg % 360.0 + 360.0) % 360.0
        val m = norm(357.5291 + 35999.0503 * t)
        val sunLon = norm(280.4665 + 36000.7698 * t + 1.9146 * sin(rad(m)) + 0.02 * sin(rad(2 * m)))
        val elong = norm(297.8502 + 445267.1115 * t)
        val mm = norm(134.9634 + 477198.8676 * t)
        val f = norm(93.2720 + 483202.0175 * t)
        val moonLon = norm(
            218.3165 + 481267.8813 * t + 6.289 * sin(rad(mm)) + 1.274 * sin(rad(2 * elong - mm)) +
                0.658 * sin(rad(2 * elong)) + 0.214 * sin(rad(2 * mm)) - 0.186 * sin(rad(m)) - 0.114 * sin(rad(2 * f))
        )
        return norm(moonLon - sunLon) / 360.0 * SYNODIC_MONTH
    }

    /** Index 0..7 into the eight phases: each spans an eighth of the month, centred on its exact phase. */
    fun index(age: Double): Int = ((age / SYNODIC_MONTH * 8 + 0.5).toInt()) % 8

    fun code(age: Double) = PHASES[index(age)].first
    fun chinese(age: Double) = PHASES[index(age)].second

    /** The first day from [date] (inclusive) whose noon age has just passed [targetAge]. */
    fun nextDateAt(date: LocalDate, targetAge: Double): LocalDate {
        val days = ((targetAge - age(date)) % SYNODIC_MONTH + SYNODIC_MONTH) % SYNODIC_MONTH
        return date.plusDays(ceil(days).toLong())
    }

    fun nextFullMoon(date: LocalDate) = nextDateAt(date, SYNODIC_MONTH / 2)
    fun nextNewMoon(date: LocalDate) = nextDateAt(date, SYNODIC_MONTH)

    /** The phase's element: waxing 木, full 火, waning 金, new 水 (the moon's four seasons). */
    fun element(age: Double): String = when (index(age)) {
        0 -> "WATER"
        1, 2, 3 -> "WOOD"
        4 -> "FIRE"
        else -> "METAL"
    }
}

/** One wish as MoonWishResponse has it. */
data class MoonWish(
    val id: Long,
    val userId: Long,
    val wishText: String,
    val category: String?,
    val categoryChinese: String?,
    val createdDate: String,
    val openDate: String,
    var status: String,
    var statusChinese: String?,
    var openedAt: String?,
    val dayMasterElement: String?,
    val moonPhaseAge: Double,
    val createdAt: String,
    val elementMatchAnalysis: String?
)

/** Every user's wishes, in memory. */
class MoonWishes {
    private val all = mutableListOf<MoonWish>()

    @Synchronized
    fun of(userId: Long): List<MoonWish> = all.filter { it.userId == userId }

    @Synchronized
    fun add(make: (id: Long) -> MoonWish): MoonWish = make(all.size + 1L).also { all += it }
}

val StubServer.moonWishes: MoonWishes get() = state(MoonWishes::class) { MoonWishes() }

/**
 * GET /moon/phase-info, /moon/personality, /moon/wellness, /moon/wellness/weekly, /moon/wellness/personal (no login);
 * POST /moon-wish/create, GET /moon-wish/current, /ready-to-open, /history, /stats, PUT /moon-wish/{id}/open.
 * Figures are computed for the date asked; texts are stand-ins built from the phase and the request.
 */
object MoonArea : StubArea {
    private val ELEMENT_NAMES = mapOf("WOOD" to "木", "FIRE" to "火", "EARTH" to "土", "METAL" to "金", "WATER" to "水")
    private val CATEGORIES = mapOf("CAREER" to "事业", "WEALTH" to "财富", "LOVE" to "感情", "HEALTH" to "健康", "STUDY" to "学业")
    private val OPEN_STATUSES = mapOf("ACHIEVED" to "已实现", "IN_PROGRESS" to "进行中", "CONTINUED" to "续愿")

    /** Per phase index: what to do, what to eat, the organ it favours. */
    private val PHASE_ADVICE = listOf(
        Triple("静养收心，宜清淡", "小米粥、山药", "肾"),
        Triple("萌发之始，宜舒展筋骨", "春笋、菠菜", "肝"),
        Triple("气血渐盛，宜适度运动", "红枣、枸杞", "肝"),
        Triple("精力充沛，宜专注进取", "绿豆、莲子", "心"),
        Triple("气血最盛，宜平心息怒", "百合、银耳", "心"),
        Triple("由盛转收，宜整理收尾", "梨、白萝卜", "肺"),
        Triple("收敛之时，宜减负断舍", "杏仁、蜂蜜", "肺"),
        Triple("藏精蓄锐，宜早睡", "黑豆、核桃", "肾")
    )

    override fun install(server: StubServer) {
        server.get("/moon/phase-info", auth = false) { call ->
            val date = date(call)
            val age = MoonPhase.age(date)
            ok(
                linkedMapOf(
                    "moonAge" to round1(age), "phase" to MoonPhase.code(age), "phaseChinese" to MoonPhase.chinese(age),
                    "isNewMoon" to (MoonPhase.index(age) == 0), "isFullMoon" to (MoonPhase.index(age) == 4),
                    "nextFullMoonDate" to MoonPhase.nextFullMoon(date).toString(),
                    "nextNewMoonDate" to MoonPhase.nextNewMoon(date).toString()
                )
            )
        }
        server.get("/moon/personality", auth = false) { call ->
            val birth = parse(call.query["birthDate"] ?: throw StubError(400, "缺少参数 birthDate"))
            ok(personality(birth, date(call)))
        }
        server.get("/moon/wellness", auth = false) { call -> ok(wellness(date(call))) }
        server.get("/moon/wellness/weekly", auth = false) { call -> ok(weekly(date(call))) }
        server.get("/moon/wellness/personal", auth = false) { call ->
            val element = call.query["dayMasterElement"]?.takeIf { it in ELEMENT_NAMES }
                ?: throw StubError(400, "dayMasterElement 须为 WOOD/FIRE/EARTH/METAL/WATER")
            ok(personal(date(call), element))
        }

        server.post("/moon-wish/create") { call ->
            val user = server.account(call).id
            val text = call.required("wishText").trim()
            if (text.length > 200) throw StubError(400, "心愿不超过200字")
            if (server.moonWishes.of(user).any { it.status == "SEALED" }) throw StubError(409, "已有封存中的心愿")
            val today = LocalDate.now()
            val age = MoonPhase.age(today)
            val element = call.str("dayMasterElement")
            val category = call.str("category")
            val wish = server.moonWishes.add { id ->
                MoonWish(
                    id, user, text, category, category?.let { CATEGORIES[it] ?: it }, today.toString(),
                    MoonPhase.nextFullMoon(today.plusDays(1)).toString(), "SEALED", "封存中", null, element, round1(age),
                    StubServer.now(),
                    element?.let {
                        "日主${ELEMENT_NAMES[it] ?: it}，许愿于${MoonPhase.chinese(age)}（" +
                            "${ELEMENT_NAMES[MoonPhase.element(age)]}）：${relation(it, MoonPhase.element(age)).second}"
                    }
                )
            }
            ok(wish)
        }
        server.get("/moon-wish/current") { call ->
            ok(server.moonWishes.of(server.account(call).id).lastOrNull { it.status == "SEALED" })
        }
        server.get("/moon-wish/ready-to-open") { call ->
            val today = LocalDate.now().toString()
            ok(server.moonWishes.of(server.account(call).id).filter { it.status == "SEALED" && it.openDate <= today })
        }
        server.put("/moon-wish/{id}/open") { call ->
            val id = call.pathParams.getValue("id").toLongOrNull() ?: throw StubError(400, "心愿ID不正确")
            val wish = server.moonWishes.of(server.account(call).id).firstOrNull { it.id == id }
                ?: throw StubError(404, "心愿不存在")
            val status = call.required("status")
            val label = OPEN_STATUSES[status] ?: throw StubError(400, "status 须为 ACHIEVED/IN_PROGRESS/CONTINUED")
            if (wish.status != "SEALED") throw StubError(409, "心愿已开启")
            if (wish.openDate > LocalDate.now().toString()) throw StubError(400, "未到开瓶之日（${wish.openDate}）")
            synchronized(wish) {
                wish.status = status
                wish.statusChinese = label
                wish.openedAt = StubServer.now()
            }
            ok(wish)
        }
        server.get("/moon-wish/history") { call ->
            val page = call.intParam("page", 0)
            val size = call.intParam("size", 10)
            if (page < 0 || size !in 1..100) throw StubError(400, "分页参数不正确")
            ok(server.moonWishes.of(server.account(call).id).asReversed().drop(page * size).take(size))
        }
        server.get("/moon-wish/stats") { call ->
            val mine = server.moonWishes.of(server.account(call).id)
            val opened = mine.filter { it.status in OPEN_STATUSES }
            val recent = opened.filter { it.createdDate >= LocalDate.now().minusMonths(6).toString() }
            fun rate(list: List<MoonWish>) = if (list.isEmpty()) 0.0 else list.count { it.status == "ACHIEVED" }.toDouble() / list.size
            ok(
                linkedMapOf(
                    "totalWishes" to mine.size, "achievedCount" to mine.count { it.status == "ACHIEVED" },
                    "inProgressCount" to mine.count { it.status == "IN_PROGRESS" },
                    "continuedCount" to mine.count { it.status == "CONTINUED" },
                    "achievementRate" to rate(opened), "recentAchievementRate" to rate(recent),
                    "currentSealed" to mine.lastOrNull { it.status == "SEALED" }
                )
            )
        }
    }

    /** The `date` query parameter, today when absent. */
    private fun date(call: StubCall): LocalDate = call.query["date"]?.let(::parse) ?: LocalDate.now()

    private fun parse(text: String): LocalDate = try {
        LocalDate.parse(text)
    } catch (e: DateTimeParseException) {
        throw StubError(400, "日期格式应为 yyyy-MM-dd")
    }

    private fun round1(x: Double) = Math.round(x * 10) / 10.0

    /** How [phase] stands to [me] among the five elements: code, Chinese label. */
    private fun relation(me: String, phase: String): Pair<String, String> {
        val cycle = listOf("WOOD", "FIRE", "EARTH", "METAL", "WATER")
        return when ((cycle.indexOf(phase) - cycle.indexOf(me) + 5) % 5) {
            0 -> "SAME" to "比和相助"
            4 -> "GENERATES_ME" to "月令生我"
            1 -> "I_GENERATE" to "我生月令，耗气"
            2 -> "I_CONTROL" to "我克月令，可为"
            else -> "CONTROLS_ME" to "月令克我，宜守"
        }
    }

    private fun personality(birth: LocalDate, date: LocalDate): Map<String, Any?> {
        val birthAge = MoonPhase.age(birth)
        val index = MoonPhase.index(birthAge)
        val partner = (index + 4) % 8
        val partnerAge = partner * MoonPhase.SYNODIC_MONTH / 8
        fun resonance(day: LocalDate): Int {
            val diff = abs(MoonPhase.age(day) - birthAge)
            return (100 - minOf(diff, MoonPhase.SYNODIC_MONTH - diff) / (MoonPhase.SYNODIC_MONTH / 2) * 100).toInt()
        }
        val today = resonance(date)
        val monthStart = date.withDayOfMonth(1)
        val high = (0 until date.lengthOfMonth()).map { monthStart.plusDays(it.toLong()) }
            .filter { resonance(it) >= 85 }.map { it.dayOfMonth }
        val (type, label) = when {
            today >= 80 -> "HIGH" to "强共鸣"
            today >= 50 -> "MEDIUM" to "中共鸣"
            else -> "LOW" to "弱共鸣"
        }
        val name = MoonPhase.chinese(birthAge)
        return linkedMapOf(
            "personalityName" to "${name}之人", "personalitySubtitle" to "生于月龄 ${round1(birthAge)} 天",
            "traits" to "生于${name}，${PHASE_ADVICE[index].first.substringBefore('，')}之性",
            "actionStyle" to PHASE_ADVICE[index].first.substringAfter('，'),
            "bestPartnerPhase" to MoonPhase.code(partnerAge), "bestPartnerName" to MoonPhase.chinese(partnerAge),
            "birthMoonPhase" to MoonPhase.code(birthAge), "birthMoonAge" to round1(birthAge),
            "resonanceToday" to today, "resonanceType" to type, "resonanceLabel" to label,
            "todayAdvice" to "今日${MoonPhase.chinese(MoonPhase.age(date))}，与本命月相$label",
            "highResonanceDays" to high
        )
    }

    private fun wellness(date: LocalDate): Map<String, Any?> {
        val age = MoonPhase.age(date)
        val name = MoonPhase.chinese(age)
        val (advice, food, organ) = PHASE_ADVICE[MoonPhase.index(age)]
        return linkedMapOf(
            "phase" to MoonPhase.code(age), "phaseName" to name,
            "healthTip" to "$name（月龄${round1(age)}天）：$advice", "beautyTip" to "$name 养${organ}护肤",
            "exerciseTip" to advice.substringAfter('，'), "emotionTip" to advice.substringBefore('，'),
            "oneLiner" to "${date.monthValue}月${date.dayOfMonth}日 $name，$advice", "tcmReference" to "月相应$organ",
            "meridian" to mapOf("organSystem" to organ), "dietary" to mapOf("recommendedFoods" to food.split('、'))
        )
    }

    private fun weekly(start: LocalDate): Map<String, Any?> {
        val days = (0L until 7L).map { start.plusDays(it) }
        val items = days.mapIndexed { i, day ->
            val age = MoonPhase.age(day)
            val index = MoonPhase.index(age)
            linkedMapOf(
                "date" to day.toString(), "phase" to MoonPhase.code(age), "phaseName" to MoonPhase.chinese(age),
                "oneLiner" to PHASE_ADVICE[index].first, "healthHighlight" to "养${PHASE_ADVICE[index].third}",
                "phaseTransition" to (i > 0 && MoonPhase.index(MoonPhase.age(days[i - 1])) != index),
                "newMoon" to (index == 0), "fullMoon" to (index == 4)
            )
        }
        // The best day is the one nearest the first quarter: rising energy, not yet at its height.
        val best = days.minBy { abs(MoonPhase.age(it) - MoonPhase.SYNODIC_MONTH / 4) }
        val bestAge = MoonPhase.age(best)
        return linkedMapOf(
            "startDate" to start.toString(), "days" to items,
            "bestDay" to linkedMapOf(
                "date" to best.toString(), "reason" to "${MoonPhase.chinese(bestAge)}，气血渐盛",
                "phase" to MoonPhase.code(bestAge), "recommendation" to PHASE_ADVICE[MoonPhase.index(bestAge)].first
            ),
            "weeklyTheme" to "本周由${MoonPhase.chinese(MoonPhase.age(start))}至${MoonPhase.chinese(MoonPhase.age(days.last()))}",
            "weeklyMeridianFocus" to days.map { PHASE_ADVICE[MoonPhase.index(MoonPhase.age(it))].third }.distinct().joinToString("、")
        )
    }

    private fun personal(date: LocalDate, element: String): Map<String, Any?> {
        val age = MoonPhase.age(date)
        val phaseElement = MoonPhase.element(age)
        val (code, label) = relation(element, phaseElement)
        val score = when (code) {
            "SAME", "GENERATES_ME" -> 85
            "I_CONTROL" -> 70
            "I_GENERATE" -> 60
            else -> 45
        }
        val organ = PHASE_ADVICE[MoonPhase.index(age)].third
        return linkedMapOf(
            "baseWellness" to wellness(date), "dayMasterElement" to element,
            "dayMasterElementChinese" to ELEMENT_NAMES[element], "phaseElementRelation" to code,
            "phaseElementRelationLabel" to label,
            "personalHealthAdjustment" to "日主${ELEMENT_NAMES[element]}逢${MoonPhase.chinese(age)}，$label，重养$organ",
            "personalDietaryAdjustment" to "宜食${PHASE_ADVICE[MoonPhase.index(age)].second}",
            "personalEmotionAdjustment" to if (score >= 70) "顺势而为" else "守静少争",
            "personalTeaRecommendation" to if (score >= 70) "绿茶" else "红枣茶",
            "personalCautions" to if (score < 60) listOf("勿熬夜", "勿逞强") else emptyList<String>(),
            "wellnessScore" to score, "wellnessScoreLabel" to if (score >= 80) "顺" else if (score >= 60) "平" else "逆"
        )
    }
}
