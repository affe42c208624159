/**
 * Stands in for the app's API server: the question analyses of 问事 (/semantic/analyze-with-bazi, analyze-with-qimen,
 * combined-summary, /bazi/divination-analysis, /bazi/love-marriage) and the follow-up chats
 * (/semantic/combined-summary/chat/stream and /iching/chat/stream as server-sent events) with their suggestions.
 * Readings and replies are plain stand-ins made from the request: the birth data's sexagenary pillars, five elements
 * and branch relations, the question's words, the chat context and the session's history.
 */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.gson
import com.evvorio.stubs.StubServer.Companion.ok
import com.google.gson.JsonObject
import java.io.OutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** Sexagenary days and years, the five elements and the branch relations the readings are made from. */
private object Sexagenary {
    const val STEMS = "甲乙丙丁戊己庚辛壬癸"
    const val BRANCHES = "子丑寅卯辰巳午未申酉戌亥"
    val STEM_NAMES = listOf("JIA", "YI", "BING", "DING", "WU", "JI", "GENG", "XIN", "REN", "GUI")
    val BRANCH_NAMES = listOf("ZI", "CHOU", "YIN", "MAO", "CHEN", "SI", "WU", "WEI", "SHEN", "YOU", "XU", "HAI")
    private val ELEMENTS = listOf("木", "火", "土", "金", "水")
    private val JIAZI_DAY = LocalDate.of(1949, 10, 1)

    fun stemElement(stem: Int) = ELEMENTS[stem / 2]
    fun branchElement(branch: Int) = "水土木木土火火土金金土水"[branch].toString()
    fun dayIndex(date: LocalDate) = Math.floorMod(ChronoUnit.DAYS.between(JIAZI_DAY, date), 60L).toInt()
    fun yearIndex(year: Int) = Math.floorMod(year - 4, 60)

    /** The month pillar of a date, by calendar month (寅 from February), its stem by the year's (五虎遁). */
    fun monthIndex(date: LocalDate): Int {
        val branch = date.monthValue % 12
        val yearStem = yearIndex(if (date.monthValue == 1) date.year - 1 else date.year) % 10
        val stem = ((yearStem % 5) * 2 + 2 + Math.floorMod(branch - 2, 12)) % 10
        return Math.floorMod(6 * stem - 5 * branch, 60)
    }
    fun name(index: Int) = "${STEMS[index % 10]}${BRANCHES[index % 12]}"
    fun generatedBy(e: String) = ELEMENTS[(ELEMENTS.indexOf(e) + 4) % 5]
    fun controls(e: String) = ELEMENTS[(ELEMENTS.indexOf(e) + 2) % 5]
    fun controlledBy(e: String) = ELEMENTS[(ELEMENTS.indexOf(e) + 3) % 5]

    /** 咸池 of a branch's triad: 申子辰→酉, 巳酉丑→午, 寅午戌→卯, 亥卯未→子. */
    fun peachBlossom(branch: Int) = intArrayOf(9, 6, 3, 0)[branch % 4]

    /** 驿马 of a branch's triad: 申子辰→寅, 巳酉丑→亥, 寅午戌→申, 亥卯未→巳. */
    fun travelHorse(branch: Int) = intArrayOf(2, 11, 8, 5)[branch % 4]

    /** 文昌 of a day stem. */
    fun literaryStar(stem: Int) = intArrayOf(5, 6, 8, 9, 8, 9, 11, 0, 2, 3)[stem]
    fun clashes(a: Int, b: Int) = Math.floorMod(a - b, 12) == 6
    fun combines(a: Int, b: Int) = Math.floorMod(a + b, 12) == 1

    /** The season's element of a birth month (寅卯辰 spring … 亥子丑 winter; the fourth month of each is earth). */
    fun seasonElement(month: Int) = listOf("水", "土", "木", "木", "土", "火", "火", "土", "金", "金", "土", "水")[month - 1]
}

/** A question's reading: category, the words that placed it there, and a score made from the question and birth. */
private class Question(text: String, seed: String) {
    val category: String
    val keywords: List<String>
    val score: Int

    init {
        val hits = CATEGORIES.map { (name, words) -> name to words.filter { text.contains(it) } }
        val best = hits.maxByOrNull { it.second.size }?.takeIf { it.second.isNotEmpty() }
        category = best?.first ?: "综合"
        keywords = best?.second ?: emptyList()
        score = 45 + Math.floorMod((text + seed).hashCode(), 46)
    }

    companion object {
        val CATEGORIES = listOf(
            "事业" to listOf("工作", "事业", "升职", "跳槽", "面试", "创业", "职位", "老板", "公司"),
            "财运" to listOf("财", "钱", "投资", "股票", "生意", "收入", "理财"),
            "感情" to listOf("感情", "恋", "婚", "对象", "桃花", "姻缘", "喜欢", "分手", "复合", "男友", "女友"),
            "健康" to listOf("健康", "病", "身体", "手术", "睡眠"),
            "学业" to listOf("考试", "学业", "考研", "留学", "读书", "学习"),
            "出行" to listOf("出行", "旅行", "搬家", "出差", "远行"),
        )
    }
}

/** 大吉 … 大凶 of a 0–100 score. */
private fun levelOf(score: Int) = when {
    score >= 80 -> "大吉"
    score >= 60 -> "吉"
    score >= 40 -> "平"
    score >= 20 -> "凶"
    else -> "大凶"
}

/** The day master and its strength, useful and harmful element, of one birth. */
private class Birth(date: LocalDate, time: LocalTime) {
    val day = Sexagenary.dayIndex(date)
    val year = Sexagenary.yearIndex(date.year)
    val dayMaster = Sexagenary.STEMS[day % 10].toString()
    val element = Sexagenary.stemElement(day % 10)
    val strong = Sexagenary.seasonElement(date.monthValue).let { it == element || Sexagenary.generatedBy(element) == it }
    val usefulGod = if (strong) Sexagenary.controlledBy(element) else Sexagenary.generatedBy(element)
    val harmfulGod = if (strong) Sexagenary.generatedBy(element) else Sexagenary.controlledBy(element)
    val hour = ((time.hour + 1) % 24) / 2
    val strength = if (strong) "身强" else "身弱"
}

/** One follow-up chat: its context and what was said, in order. */
class ChatSession(val id: String, val userId: Long, val context: JsonObject, val domain: String) {
    val history = mutableListOf<Pair<String, String>>()
}

/** The chat sessions and the knobs a test turns. */
class DivinationState {
    val sessions = ConcurrentHashMap<String, ChatSession>()

    /** The next this many chat streams fail with HTTP 503, as a dropped connection would. */
    val failNextStreams = AtomicInteger(0)

    /** Pause between two chunks of a streamed reply. */
    @Volatile var chunkDelayMillis = 80L
}

/** The state of the 问事 endpoints of [StubServer]. */
val StubServer.divination: DivinationState get() = state(DivinationState::class) { DivinationState() }

object DivinationArea : StubArea {
    private val TEN_GODS = mapOf(
        "事业" to "正官", "财运" to "偏财", "感情" to "正财", "健康" to "正印", "学业" to "食神", "出行" to "伤官", "综合" to "比肩",
    )
    private val DOORS = mapOf(
        "事业" to ("开门" to "天心"), "财运" to ("生门" to "天任"), "感情" to ("休门" to "天辅"), "健康" to ("休门" to "天心"),
        "学业" to ("景门" to "天辅"), "出行" to ("开门" to "天冲"), "综合" to ("生门" to "天禽"),
    )
    private val LABELS = mapOf(
        "overallLevel" to "总断", "overallScore" to "总分", "agreement" to "两盘", "qimenVerdict" to "奇门",
        "baziVerdict" to "八字", "dayMaster" to "日主", "dayMasterStrength" to "身强弱", "usefulGod" to "用神",
        "crossAnalysis" to "合参", "actionAdvice" to "建议", "suggestedDate" to "宜行之日", "name" to "卦名",
    )
    private val CATEGORY_CODES = listOf("CAREER", "WEALTH", "LOVE", "HEALTH", "STUDY", "TRAVEL")
    private val PALACES = listOf("坎一宫", "坤二宫", "震三宫", "巽四宫", "乾六宫", "兑七宫", "艮八宫", "离九宫")

    override fun install(server: StubServer) {
        server.post("/semantic/analyze-with-bazi", auth = false) { call ->
            val q = call.required("queryText")
            val birth = birth(call)
            ok(semantic(q, Question(q, call.required("birthDate") + call.required("birthTime")), bazi = baziReading(q, birth)))
        }
        server.post("/semantic/analyze-with-qimen", auth = false) { call ->
            val q = call.required("queryText")
            ok(semantic(q, Question(q, hourSeed()), qimen = true))
        }
        server.post("/semantic/combined-summary", auth = false) { call -> ok(combinedSummary(call)) }
        server.post("/bazi/divination-analysis", auth = false) { call -> ok(divinationAnalysis(call)) }
        server.post("/bazi/love-marriage", auth = false) { call -> ok(loveMarriage(call)) }
        server.post("/semantic/combined-summary/follow-up-suggestions") { call -> ok(suggestions(server, call, "COMBINED")) }
        server.post("/iching/follow-up-suggestions") { call -> ok(suggestions(server, call, "ICHING")) }
        server.post("/semantic/combined-summary/chat/stream") { call -> chat(server, call, "COMBINED") }
        server.post("/iching/chat/stream") { call -> chat(server, call, "ICHING") }
    }

    private fun birth(call: StubCall) = Birth(
        runCatching { LocalDate.parse(call.required("birthDate")) }.getOrElse { throw StubError(400, "出生日期格式错误") },
        runCatching { LocalTime.parse(call.required("birthTime")) }.getOrElse { throw StubError(400, "出生时间格式错误") },
    )

    private fun hourSeed() = LocalDateTime.now().let { "${it.toLocalDate()}-${it.hour / 2}" }

    /** The bazi side of a question: the day master's view of the asked matter. */
    private fun baziReading(q: String, b: Birth): Map<String, Any?> {
        val question = Question(q, "${b.day}-${b.hour}")
        val thisYear = Sexagenary.name(Sexagenary.yearIndex(LocalDate.now().year))
        val tenGod = TEN_GODS.getValue(question.category)
        val verdict = "日主${b.dayMaster}${b.element}${b.strength}，所问${question.category}以${tenGod}为用神之象；" +
            "${b.usefulGod}为喜，${b.harmfulGod}为忌，${thisYear}年${if (question.score >= 60) "宜顺势而进" else "宜守成待时"}。"
        return linkedMapOf(
            "category" to question.category, "primaryTenGod" to tenGod, "focusElement" to b.usefulGod,
            "interpretationGuide" to "以${tenGod}看${question.category}：「$q」",
            "dayMaster" to b.dayMaster, "dayMasterElement" to b.element, "dayMasterStrength" to b.strength,
            "usefulGod" to b.usefulGod, "harmfulGod" to b.harmfulGod, "liunian" to thisYear,
            "liuyue" to Sexagenary.name(Sexagenary.monthIndex(LocalDate.now())),
            "normalizedScore" to question.score, "verdict" to verdict,
            "briefSummary" to "${b.usefulGod}旺之时行事为宜",
        )
    }

    /** The qimen side of a question: its door and star and the palace of the present hour. */
    private fun qimenReading(q: String, question: Question): Map<String, Any?> {
        val (door, star) = DOORS.getValue(question.category)
        val hourBranch = ((LocalTime.now().hour + 1) % 24) / 2
        val palace = PALACES[(hourBranch + Question.CATEGORIES.indexOfFirst { it.first == question.category } + 1) % 8]
        return linkedMapOf(
            "category" to question.category, "primaryDoor" to door, "primaryStar" to star,
            "matchedPalaces" to listOf(
                linkedMapOf("palaceName" to palace, "matchType" to "用神", "matchedDoor" to door, "matchedStar" to star,
                    "reasons" to listOf("${question.category}取$door", "${Sexagenary.BRANCHES[hourBranch]}时落$palace")),
            ),
            "interpretationGuide" to "以${door}、${star}看「$q」", "normalizedScore" to question.score,
            "verdict" to "${door}临$palace，${star}相随，${if (question.score >= 60) "事可为" else "事宜缓"}。",
            "zhiFuPalace" to palace, "zhiShiPalace" to PALACES[(PALACES.indexOf(palace) + 4) % 8],
        )
    }

    private fun semantic(q: String, question: Question, bazi: Map<String, Any?>? = null, qimen: Boolean = false): Map<String, Any?> {
        val qm = if (qimen) qimenReading(q, question) else null
        return linkedMapOf(
            "semanticResult" to linkedMapOf(
                "category" to question.category, "confidence" to (0.5 + 0.15 * question.keywords.size).coerceAtMost(0.95),
                "matchMethod" to if (question.keywords.isEmpty()) "DEFAULT" else "KEYWORD", "queryText" to q,
                "matchedKeywords" to question.keywords, "summary" to "所问属${question.category}",
            ),
            "focusedInterpretation" to qm,
            "baziFocusedInterpretation" to bazi,
            "baziGuidance" to bazi?.let { mapOf("primaryTenGod" to it["primaryTenGod"], "interpretationGuide" to it["interpretationGuide"]) },
            "qimenGuidance" to qm?.let {
                mapOf(
                    "primaryDoor" to it["primaryDoor"], "primaryStar" to it["primaryStar"],
                    "keyPositions" to listOf(it["zhiFuPalace"], it["zhiShiPalace"]),
                    "doorReason" to "${question.category}之事取${it["primaryDoor"]}", "starReason" to "${it["primaryStar"]}主其势",
                    "interpretationGuide" to it["interpretationGuide"],
                    "suitable" to "向${it["zhiFuPalace"]}方位谋${question.category}", "avoid" to "逆${it["primaryDoor"]}而行",
                )
            },
        )
    }

    private fun combinedSummary(call: StubCall): Map<String, Any?> {
        val q = call.required("queryText")
        val b = birth(call)
        val bazi = Question(q, "${b.day}-${b.hour}")
        val qimen = Question(q, hourSeed())
        val overall = (bazi.score + qimen.score) / 2
        val today = LocalDate.now()
        // The next day within a fortnight whose stem is of the useful element.
        val suggested = (1L..15L).map { today.plusDays(it) }.firstOrNull { Sexagenary.stemElement(Sexagenary.dayIndex(it) % 10) == b.usefulGod }
        val agree = (bazi.score >= 60) == (qimen.score >= 60)
        return linkedMapOf(
            "qimenScore" to qimen.score, "qimenScoreNorm" to qimen.score, "qimenLevel" to levelOf(qimen.score),
            "qimenVerdict" to "奇门看${qimen.category}：${levelOf(qimen.score)}",
            "baziScore" to bazi.score, "baziScoreNorm" to bazi.score, "baziLevel" to levelOf(bazi.score),
            "baziVerdict" to "八字看${bazi.category}：日主${b.dayMaster}${b.strength}，${levelOf(bazi.score)}",
            "dayMaster" to b.dayMaster, "dayMasterStrength" to b.strength, "usefulGod" to b.usefulGod,
            "overallScore" to overall, "overallLevel" to levelOf(overall), "agreement" to if (agree) "相合" else "相左",
            "crossAnalysis" to "八字${levelOf(bazi.score)}、奇门${levelOf(qimen.score)}，两盘${if (agree) "同向" else "互有出入"}。",
            "actionAdvice" to if (overall >= 60) "借${b.usefulGod}之时主动推进「$q」" else "「$q」宜先观望，待${b.usefulGod}旺时再动",
            "elementCrossDesc" to "日主${b.element}，喜${b.usefulGod}忌${b.harmfulGod}",
            "liuriStemBranch" to Sexagenary.name(Sexagenary.dayIndex(today)),
            "liuyueStemBranch" to Sexagenary.name(Sexagenary.monthIndex(today)),
            "suggestedDate" to suggested?.toString(),
            "suggestedDateScore" to suggested?.let { overall + 5 },
            "suggestedDateReason" to suggested?.let { "该日${Sexagenary.name(Sexagenary.dayIndex(it))}，天干属${b.usefulGod}，合用神" },
        )
    }

    private fun divinationAnalysis(call: StubCall): Map<String, Any?> {
        val date = runCatching { LocalDate.parse(call.required("birthDate")) }.getOrElse { throw StubError(400, "出生日期格式错误") }
        val b = birth(call)
        val today = LocalDate.now()
        val age = ChronoUnit.YEARS.between(date, today).toInt()
        val dayunIndex = age / 10
        val dayunName = Sexagenary.name(Math.floorMod(b.year + dayunIndex + 1, 60))
        val natal = listOf("年柱" to b.year % 12, "日柱" to b.day % 12)
        val xchh = mutableListOf<Map<String, Any?>>()
        val shensha = mutableListOf<Map<String, Any?>>()
        for (y in today.year..today.year + 2) {
            val branch = Sexagenary.yearIndex(y) % 12
            val common = mapOf("liunianBranch" to Sexagenary.BRANCHES[branch].toString(), "year" to y, "age" to age + y - today.year,
                "dayunIndex" to dayunIndex, "dayunName" to dayunName)
            for ((pillar, nb) in natal) {
                val kind = when {
                    Sexagenary.clashes(nb, branch) -> "冲"
                    Sexagenary.combines(nb, branch) -> "合"
                    else -> continue
                }
                val pattern = "${Sexagenary.BRANCHES[nb]}${Sexagenary.BRANCHES[branch]}${if (kind == "冲") "相冲" else "六合"}"
                xchh += common + mapOf("pillarName" to pillar, "pillarBranch" to Sexagenary.BRANCHES[nb].toString(), "xchhType" to kind,
                    "category" to if (kind == "冲") "地支相冲" else "地支六合", "patternName" to pattern,
                    "interpretation" to "${y}年$pattern，${if (kind == "冲") "动荡之象" else "和合之象"}")
            }
            listOf(
                Triple("桃花", "人缘", Sexagenary.peachBlossom(b.day % 12)), Triple("驿马", "变动", Sexagenary.travelHorse(b.day % 12)),
                Triple("文昌", "学业", Sexagenary.literaryStar(b.day % 10)),
            ).filter { it.third == branch }.forEach { (name, type, _) ->
                shensha += common + mapOf("shenShaName" to name, "shenShaType" to type, "pillarSource" to "日柱")
            }
        }
        val current = Sexagenary.yearIndex(today.year) % 12
        val nowXchh = xchh.filter { it["year"] == today.year }
        val nowShensha = shensha.filter { it["year"] == today.year }
        val categories = Question.CATEGORIES.map { (name, _) ->
            val cx = xchh.filter { name in relevantTo(it["xchhType"] as String) }
            val cs = shensha.filter { name in relevantTo(it["shenShaName"] as String) }
            val score = 60 + 8 * cx.count { it["xchhType"] == "合" } - 8 * cx.count { it["xchhType"] == "冲" } + 5 * cs.size
            linkedMapOf("categoryName" to name, "categoryCode" to CATEGORY_CODES[Question.CATEGORIES.indexOfFirst { it.first == name }],
                "xchhMatches" to cx, "shenShaMatches" to cs, "totalSignals" to cx.size + cs.size, "weightedScore" to score,
                "briefSummary" to if (cx.isEmpty() && cs.isEmpty()) "近年平稳" else "近年${cx.size + cs.size}处信号，${levelOf(score)}")
        }
        return linkedMapOf(
            "currentPeriod" to linkedMapOf(
                "liuyue" to mapOf("fullName" to Sexagenary.name(Sexagenary.monthIndex(today)), "year" to today.year,
                    "month" to today.monthValue),
                "currentDayunName" to dayunName, "currentDayunIndex" to dayunIndex, "currentAge" to age,
                "xchhMatches" to nowXchh, "shenShaMatches" to nowShensha,
                "liunianInfo" to "${today.year}年${Sexagenary.name(Sexagenary.yearIndex(today.year))}，流年支${Sexagenary.BRANCHES[current]}",
            ),
            "categories" to categories,
            "overallSummary" to "${call.str("name") ?: "命主"}日主${b.dayMaster}${b.element}${b.strength}，" +
                "${age}岁行${dayunName}运，今明三年共${xchh.size + shensha.size}处冲合神煞信号。",
        )
    }

    /** Which question categories a signal speaks to. */
    private fun relevantTo(signal: String) = when (signal) {
        "冲" -> listOf("事业", "健康", "出行")
        "合" -> listOf("事业", "财运", "感情")
        "桃花" -> listOf("感情")
        "驿马" -> listOf("出行", "事业")
        else -> listOf("学业")
    }

    private fun loveMarriage(call: StubCall): Map<String, Any?> {
        fun stem(name: String) = Sexagenary.STEM_NAMES.indexOf(call.required(name)).takeIf { it >= 0 } ?: throw StubError(400, "天干 $name 无效")
        fun branch(name: String) = Sexagenary.BRANCH_NAMES.indexOf(call.required(name)).takeIf { it >= 0 } ?: throw StubError(400, "地支 $name 无效")
        val stems = listOf(stem("yearStem"), stem("monthStem"), stem("dayStem"), stem("hourStem"))
        val branches = listOf(branch("yearBranch"), branch("monthBranch"), branch("dayBranch"), branch("hourBranch"))
        val male = call.str("gender") != "FEMALE"
        val dm = stems[2]
        val element = Sexagenary.stemElement(dm)
        val today = LocalDate.now()
        val yearIdx = Sexagenary.yearIndex(today.year)
        val monthIdx = Sexagenary.monthIndex(today)
        val peach = setOf(Sexagenary.peachBlossom(branches[0]), Sexagenary.peachBlossom(branches[2]))
        val inChart = branches.filter { it in peach }
        val inYear = yearIdx % 12 in peach
        val inMonth = monthIdx % 12 in peach
        // The spouse star: the element the day master controls for a man (财), the one controlling it for a woman (官).
        val spouseElement = if (male) Sexagenary.controls(element) else Sexagenary.controlledBy(element)
        val spouseStars = stems.filterIndexed { i, s -> i != 2 && Sexagenary.stemElement(s) == spouseElement }.size
        val score = (50 + 10 * inChart.size + (if (inYear) 15 else 0) + (if (inMonth) 5 else 0) + 8 * spouseStars).coerceAtMost(98)
        val favorable = buildList {
            if (inYear) add("流年逢桃花")
            if (spouseStars > 0) add("${if (male) "财" else "官"}星透干${spouseStars}见")
            if (inChart.isNotEmpty()) add("命带桃花")
        }
        val unfavorable = buildList {
            if (spouseStars == 0) add("${if (male) "财" else "官"}星不透")
            if (branches.any { Sexagenary.clashes(it, branches[2]) }) add("日支逢冲")
            if (!inYear && !inMonth) add("当下不逢桃花")
        }
        return linkedMapOf(
            "category" to "LOVE_MARRIAGE", "gender" to if (male) "MALE" else "FEMALE",
            "dayMaster" to mapOf("stem" to Sexagenary.STEMS[dm].toString(), "element" to element, "yinyang" to if (dm % 2 == 0) "阳" else "阴"),
            "currentYear" to period(today.year, null, yearIdx), "currentMonth" to period(today.year, today.monthValue, monthIdx),
            "taohuaAnalysis" to linkedMapOf(
                "hasTaohua" to inChart.isNotEmpty(), "taohuaType" to if (inChart.isNotEmpty()) "咸池桃花" else "无",
                "taohuaBranches" to peach.map { Sexagenary.BRANCHES[it].toString() }, "taohuaInCurrentYear" to inYear,
                "taohuaInCurrentMonth" to inMonth, "taohuaStrength" to listOf("弱", "中", "旺", "旺")[inChart.size.coerceAtMost(3)],
                "interpretation" to "桃花在${peach.joinToString("、") { Sexagenary.BRANCHES[it].toString() }}，" +
                    if (inYear) "今年流年正逢，缘分易至" else "今年未逢，宜静待时机",
            ),
            "summary" to linkedMapOf(
                "overallLevel" to levelOf(score), "score" to score, "favorableFactors" to favorable, "unfavorableFactors" to unfavorable,
                "suggestion" to if (score >= 60) "主动结识，把握机缘" else "修身养性，缘分自来",
                "timingAnalysis" to "桃花流年在${peach.joinToString("、") { Sexagenary.BRANCHES[it] + "年" }}",
            ),
        )
    }

    private fun period(year: Int, month: Int?, index: Int) = linkedMapOf(
        "year" to year, "month" to month, "stem" to Sexagenary.STEMS[index % 10].toString(),
        "branch" to Sexagenary.BRANCHES[index % 12].toString(), "stemBranch" to Sexagenary.name(index),
    )

    /** The context object of a chat or suggestion request, as the app sends it. */
    private fun context(call: StubCall): JsonObject? = call.body.get("context")?.takeIf { it.isJsonObject }?.asJsonObject

    private fun text(o: JsonObject?, name: String) = o?.get(name)?.takeUnless { it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else it.toString()
    }

    private fun suggestions(server: StubServer, call: StubCall, domain: String): Map<String, Any?> {
        val session = call.str("sessionId")?.let { server.divination.sessions[it] }
        val ctx = context(call) ?: session?.context ?: throw StubError(400, "缺少参数 context")
        val detail = ctx.getAsJsonObject(if (domain == "COMBINED") "summary" else "hexagram")
        val question = text(ctx, "question") ?: "此事"
        val category = text(ctx, "category") ?: "此事"
        val list = buildList {
            add("「$question」什么时候动手最好？")
            (text(detail, "usefulGod") ?: text(detail, "name"))?.let { add("${category}方面，${it}该怎么用？") }
            text(detail, "agreement")?.let { add("八字奇门${it}，该信哪一边？") }
            session?.history?.lastOrNull { it.first == "assistant" }?.let { add("刚才说的「${it.second.lines().first().take(12)}」能再展开吗？") }
            add("做${category}的决定前还要留意什么？")
        }
        return mapOf("suggestions" to list.take(4))
    }

    /** A follow-up chat turn as server-sent events: session, the reply in delta chunks, done (or error). */
    private fun chat(server: StubServer, call: StubCall, domain: String): StubReply {
        val state = server.divination
        if (state.failNextStreams.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
            throw StubError(503, "服务繁忙，请稍后重试")
        }
        val ask = call.body.getAsJsonArray("messages")?.lastOrNull()?.asJsonObject?.let { text(it, "content") }
            ?: throw StubError(400, "缺少参数 messages")
        val ctx = context(call)
        val session = if (ctx != null) {
            ChatSession(UUID.randomUUID().toString(), call.user, ctx, domain).also { state.sessions[it.id] = it }
        } else {
            call.str("sessionId")?.let { state.sessions[it] }?.takeIf { it.userId == call.user && it.domain == domain }
        }
        return StubReply(200, StubStream { out ->
            if (session == null) {
                event(out, "error", mapOf("message" to "会话不存在或已过期，请返回重新发起追问"))
                return@StubStream
            }
            val reply = synchronized(session) {
                reply(session, ask).also { session.history += "user" to ask; session.history += "assistant" to it }
            }
            event(out, "session", mapOf("sessionId" to session.id))
            reply.chunked(6).forEach {
                Thread.sleep(state.chunkDelayMillis)
                event(out, "delta", mapOf("delta" to it))
            }
            event(out, "done", emptyMap<String, Any>())
        }, "text/event-stream; charset=utf-8")
    }

    /** A reply made from the session's context, the question and what was asked before. */
    private fun reply(session: ChatSession, ask: String): String {
        val ctx = session.context
        val detail = ctx.getAsJsonObject(if (session.domain == "COMBINED") "summary" else "hexagram")
        val turn = session.history.count { it.first == "user" } + 1
        val facts = detail?.entrySet()?.map { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }.orEmpty()
        return buildString {
            append("**${text(ctx, "category") ?: "此事"} · 第${turn}问**\n\n")
            append("你问「$ask」")
            text(ctx, "question")?.let { append("，承「$it」而来") }
            append("。\n")
            session.history.lastOrNull { it.first == "user" }?.let { append("\n上一问是「${it.second}」，两问可以合看。\n") }
            facts.drop((turn - 1) % maxOf(facts.size, 1)).take(2).forEach { (k, v) -> append("\n- ${LABELS[k] ?: k}：$v") }
            append("\n\n> 以上据本次${if (session.domain == "COMBINED") "合参" else "卦象"}所得，仅供参详。")
        }
    }

    private fun event(out: OutputStream, name: String, data: Any) {
        out.write("event: $name\ndata: ${gson.toJson(data)}\n\n".toByteArray(Charsets.UTF_8))
        out.flush()
    }
}
