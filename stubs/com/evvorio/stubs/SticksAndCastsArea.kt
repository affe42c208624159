/** Stands in for the app's API server: fortune sticks (/lingqian/...), I-Ching casts (/iching/...) and /qimen/best-timing. */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.security.SecureRandom
import java.time.LocalDate
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

/** One of the eight trigrams: name, symbol, element, nature and its three lines from the bottom (true = yang). */
class Trigram(val name: String, val symbol: String, val element: String, val nature: String, val lines: List<Boolean>)

/** The eight trigrams in the Former Heaven order, so a cast number n gives `TRIGRAMS[(n - 1) % 8]`. */
val TRIGRAMS = listOf(
    Trigram("乾", "☰", "金", "健", listOf(true, true, true)),
    Trigram("兑", "☱", "金", "悦", listOf(true, true, false)),
    Trigram("离", "☲", "火", "丽", listOf(true, false, true)),
    Trigram("震", "☳", "木", "动", listOf(true, false, false)),
    Trigram("巽", "☴", "木", "入", listOf(false, true, true)),
    Trigram("坎", "☵", "水", "陷", listOf(false, true, false)),
    Trigram("艮", "☶", "土", "止", listOf(false, false, true)),
    Trigram("坤", "☷", "土", "顺", listOf(false, false, false)),
)

/** The 64 hexagrams in King Wen order: name, upper trigram, lower trigram. */
private val HEXAGRAMS = ("乾乾乾 坤坤坤 屯坎震 蒙艮坎 需坎乾 讼乾坎 师坤坎 比坎坤 小畜巽乾 履乾兑 泰坤乾 否乾坤 同人乾离 " +
    "大有离乾 谦坤艮 豫震坤 随兑震 蛊艮巽 临坤兑 观巽坤 噬嗑离震 贲艮离 剥艮坤 复坤震 无妄乾震 大畜艮乾 颐艮震 大过兑巽 " +
    "坎坎坎 离离离 咸兑艮 恒震巽 遯乾艮 大壮震乾 晋离坤 明夷坤离 家人巽离 睽离兑 蹇坎艮 解震坎 损艮兑 益巽震 夬兑乾 " +
    "姤乾巽 萃兑坤 升坤巽 困兑坎 井坎巽 革兑离 鼎离巽 震震震 艮艮艮 渐巽艮 归妹震兑 丰震离 旅离艮 巽巽巽 兑兑兑 涣巽坎 " +
    "节坎兑 中孚巽兑 小过震艮 既济坎离 未济离坎").split(" ").map { Triple(it.dropLast(2), it[it.length - 2].toString(), it.last().toString()) }

private val YAO_POSITION_NAMES = listOf("初爻", "二爻", "三爻", "四爻", "五爻", "上爻")
private val FORTUNE_CATEGORIES = listOf("功名", "营商", "家宅", "婚姻", "疾病", "讼事", "六甲")

/** A hexagram worked out from its two trigrams. */
class Hexagram(val number: Int, val name: String, val upper: Trigram, val lower: Trigram) {
    /** Six lines from the bottom: the lower trigram's three, then the upper's. */
    val lines: List<Boolean> get() = lower.lines + upper.lines

    /** 初九、六二 ……: yang lines are 九, yin lines 六. */
    fun yaoName(position: Int): String {
        val nine = if (lines[position - 1]) "九" else "六"
        return when (position) {
            1 -> "初$nine"
            6 -> "上$nine"
            else -> nine + "二三四五"[position - 2]
        }
    }

    /** The hexagram whose line at [position] is turned into its opposite. */
    fun changed(position: Int): Hexagram = ofLines(lines.mapIndexed { i, yang -> if (i == position - 1) !yang else yang })

    companion object {
        fun trigram(name: String): Trigram = TRIGRAMS.firstOrNull { it.name == name } ?: throw StubError(400, "未知的卦名 $name")

        fun of(upper: Trigram, lower: Trigram): Hexagram {
            val index = HEXAGRAMS.indexOfFirst { it.second == upper.name && it.third == lower.name }
            return Hexagram(index + 1, HEXAGRAMS[index].first, upper, lower)
        }

        fun number(number: Int): Hexagram {
            val (_, upper, lower) = HEXAGRAMS.getOrNull(number - 1) ?: throw StubError(400, "卦序须在1到64之间")
            return of(trigram(upper), trigram(lower))
        }

        fun ofLines(lines: List<Boolean>): Hexagram =
            of(TRIGRAMS.first { it.lines == lines.subList(3, 6) }, TRIGRAMS.first { it.lines == lines.subList(0, 3) })
    }
}

/** One fortune stick: its type (as the app names it, e.g. 观音灵签) and number decide everything on it. */
class Stick(val id: Int, val type: String, val number: Int) {
    private val levelIndex = (number * 7 + type.length) % LEVELS.size
    val level: String get() = LEVELS[levelIndex].first
    val levelChinese: String get() = LEVELS[levelIndex].second
    val signNumber: String get() = "第${number}签"
    val verse: String get() = (1..4).joinToString("，", postfix = "。") { "$type${signNumber}诗第${it}句" }

    companion object {
        const val COUNT = 100
        private val LEVELS = listOf(
            "SHANGSHANG" to "上上签", "SHANGJI" to "上吉签", "ZHONGJI" to "中吉签", "ZHONGPING" to "中平签", "XIAXIA" to "下下签"
        )
    }
}

/** A saved stick draw, with the fields of the app's LingqianHistoryRecord. */
class StickRecord(val id: Int, val userId: Long, val stick: Stick, val question: String, val drawType: String, val at: String)

/** A saved cast, with the fields of the app's IChingHistoryRecord. */
class CastRecord(
    val id: Int, val userId: Long, val question: String, val upperTrigram: String, val lowerTrigram: String,
    val movingYaoPosition: Int?, val hexagramNumber: Int, val hexagramName: String, val judgment: String,
    val movingYaoText: String?, val remark: String?, val at: String
)

/** The sticks drawn so far (by type and number) and the users' saved draws and casts. */
class SticksAndCasts {
    val random = SecureRandom()
    private val sticks = LinkedHashMap<String, Stick>()
    private val stickRecords = mutableListOf<StickRecord>()
    private val castRecords = mutableListOf<CastRecord>()
    private var nextRecordId = 1

    /** The stick of [type] numbered [number], made on first draw so that its id stays the same. */
    @Synchronized
    fun stick(type: String, number: Int): Stick = sticks.getOrPut("$type#$number") { Stick(sticks.size + 1, type, number) }

    @Synchronized
    fun stickById(id: Int): Stick? = sticks.values.firstOrNull { it.id == id }

    @Synchronized
    fun saveStick(userId: Long, stick: Stick, question: String, drawType: String): StickRecord =
        StickRecord(nextRecordId++, userId, stick, question, drawType, StubServer.now()).also { stickRecords += it }

    @Synchronized
    fun sticksOf(userId: Long, drawType: String?): List<StickRecord> =
        stickRecords.filter { it.userId == userId && (drawType == null || it.drawType == drawType) }.asReversed()

    @Synchronized
    fun deleteStick(userId: Long, id: Int): Boolean = stickRecords.removeIf { it.userId == userId && it.id == id }

    @Synchronized
    fun saveCast(record: (Int) -> CastRecord): CastRecord = record(nextRecordId++).also { castRecords += it }

    @Synchronized
    fun castsOf(userId: Long): List<CastRecord> = castRecords.filter { it.userId == userId }.asReversed()

    @Synchronized
    fun deleteCast(userId: Long, id: Int): Boolean = castRecords.removeIf { it.userId == userId && it.id == id }
}

/** The sticks and casts of [StubServer]. */
val StubServer.sticksAndCasts: SticksAndCasts get() = state(SticksAndCasts::class) { SticksAndCasts() }

/**
 * POST /lingqian/draw, /lingqian/record/save; GET /lingqian/record/history; DELETE /lingqian/record/{id};
 * GET /iching/trigram/upper, /iching/trigram/lower, /iching/moving-yao, /iching/complete; POST /iching/yao-progress,
 * /iching/save; GET /iching/history; DELETE /iching/history/{id}; GET /qimen/best-timing.
 */
object SticksAndCastsArea : StubArea {
    override fun install(server: StubServer) {
        installSticks(server)
        installCasts(server)
        server.get("/qimen/best-timing", auth = false) { call -> ok(bestTiming(call)) }
    }

    private fun installSticks(server: StubServer) {
        server.post("/lingqian/draw", auth = false) { call ->
            val type = call.required("type")
            val question = call.str("question").orEmpty()
            val stick = server.sticksAndCasts.stick(type, server.sticksAndCasts.random.nextInt(Stick.COUNT) + 1)
            ok(linkedMapOf("lingqian" to lingqian(stick, question), "question" to question))
        }
        server.post("/lingqian/record/save") { call ->
            val id = call.body.get("lingqianId")?.takeUnless { it.isJsonNull }?.asInt ?: throw StubError(400, "缺少参数 lingqianId")
            val stick = server.sticksAndCasts.stickById(id) ?: throw StubError(404, "签不存在")
            val drawType = call.str("drawType") ?: stick.type
            ok(stickRecord(server.sticksAndCasts.saveStick(call.user, stick, call.str("question").orEmpty(), drawType)), "保存成功")
        }
        server.get("/lingqian/record/history") { call ->
            val page = call.intParam("page", 0)
            val size = call.intParam("size", 10)
            if (page < 0 || size !in 1..100) throw StubError(400, "分页参数不正确")
            val mine = server.sticksAndCasts.sticksOf(call.user, call.query["drawType"]?.takeIf { it.isNotEmpty() })
            val content = mine.drop(page * size).take(size).map { stickRecord(it) }
            val totalPages = (mine.size + size - 1) / size
            ok(
                linkedMapOf(
                    "content" to content, "totalElements" to mine.size, "totalPages" to totalPages, "size" to size,
                    "number" to page, "first" to (page == 0), "last" to (page >= totalPages - 1), "empty" to content.isEmpty()
                )
            )
        }
        server.delete("/lingqian/record/{id}") { call ->
            val id = call.pathParams.getValue("id").toIntOrNull() ?: throw StubError(400, "记录编号不正确")
            if (!server.sticksAndCasts.deleteStick(call.user, id)) throw StubError(404, "记录不存在")
            ok(null, "删除成功")
        }
    }

    private fun installCasts(server: StubServer) {
        server.get("/iching/trigram/upper", auth = false) { ok(castTrigram(server)) }
        server.get("/iching/trigram/lower", auth = false) { ok(castTrigram(server)) }
        server.get("/iching/moving-yao", auth = false) {
            val number = server.sticksAndCasts.random.nextInt(999) + 1
            val position = (number - 1) % 6 + 1
            ok(
                linkedMapOf(
                    "position" to position, "positionName" to YAO_POSITION_NAMES[position - 1], "randomNumber" to number,
                    "description" to "得数$number，以六除之余$position，${YAO_POSITION_NAMES[position - 1]}动",
                    "timestamp" to System.currentTimeMillis()
                )
            )
        }
        server.get("/iching/complete", auth = false) { call ->
            val hexagram = Hexagram.of(
                Hexagram.trigram(call.query["upperTrigram"] ?: throw StubError(400, "缺少参数 upperTrigram")),
                Hexagram.trigram(call.query["lowerTrigram"] ?: throw StubError(400, "缺少参数 lowerTrigram"))
            )
            val moving = call.query["movingYaoPosition"]?.let { movingPosition(it.toIntOrNull()) }
            val detail = hexagramDetail(hexagram, moving)
            @Suppress("UNCHECKED_CAST")
            val movingYao = moving?.let { (detail["yao"] as List<Map<String, Any>>)[it - 1] }
            ok(
                linkedMapOf(
                    "upperTrigram" to hexagram.upper.name, "lowerTrigram" to hexagram.lower.name,
                    "movingYaoPosition" to moving, "hexagram" to detail,
                    "interpretation" to "${hexagram.name}卦，上${hexagram.upper.name}${hexagram.upper.nature}而下" +
                        "${hexagram.lower.name}${hexagram.lower.nature}" +
                        (moving?.let { "，${hexagram.yaoName(it)}动，之${hexagram.changed(it).name}" } ?: "") + "。",
                    "movingYaoText" to movingYao?.get("text"), "movingYaoXiang" to movingYao?.get("xiang"),
                    "timestamp" to System.currentTimeMillis()
                )
            )
        }
        server.post("/iching/yao-progress", auth = false) { call ->
            val hexagram = Hexagram.number(call.body.get("hexagramNumber")?.asInt ?: throw StubError(400, "缺少参数 hexagramNumber"))
            val moving = movingPosition(call.body.get("movingYaoPosition")?.takeUnless { it.isJsonNull }?.asInt)
            ok(yaoProgress(hexagram, moving, call.str("category")))
        }
        server.post("/iching/save") { call ->
            val number = call.body.get("hexagramNumber")?.asInt ?: throw StubError(400, "缺少参数 hexagramNumber")
            val hexagram = Hexagram.number(number)
            if (call.required("upperTrigram") != hexagram.upper.name || call.required("lowerTrigram") != hexagram.lower.name) {
                throw StubError(400, "上下卦与卦序不符")
            }
            val moving = call.body.get("movingYaoPosition")?.takeUnless { it.isJsonNull }?.asInt?.let { movingPosition(it) }
            val record = server.sticksAndCasts.saveCast { id ->
                CastRecord(
                    id, call.user, call.str("question").orEmpty(), hexagram.upper.name, hexagram.lower.name, moving,
                    hexagram.number, hexagram.name, call.str("judgment").orEmpty(), call.str("movingYaoText"),
                    call.str("remark"), StubServer.now()
                )
            }
            ok(castRecord(record), "封存成功")
        }
        server.get("/iching/history") { call ->
            val page = call.intParam("page", 1)
            val size = call.intParam("size", 10)
            if (page < 1 || size !in 1..100) throw StubError(400, "分页参数不正确")
            val mine = server.sticksAndCasts.castsOf(call.user)
            ok(
                linkedMapOf(
                    "records" to mine.drop((page - 1) * size).take(size).map { castRecord(it) }, "total" to mine.size,
                    "page" to page, "size" to size, "totalPages" to (mine.size + size - 1) / size
                )
            )
        }
        server.delete("/iching/history/{id}") { call ->
            val id = call.pathParams.getValue("id").toIntOrNull() ?: throw StubError(400, "记录编号不正确")
            if (!server.sticksAndCasts.deleteCast(call.user, id)) throw StubError(404, "记录不存在")
            ok(null, "删除成功")
        }
    }

    /** The stick as the app's Lingqian: the verse and readings are stand-ins built from the stick and the question. */
    private fun lingqian(stick: Stick, question: String): Map<String, Any> {
        val matter = question.ifBlank { "所求之事" }
        return linkedMapOf(
            "id" to stick.id, "type" to stick.type, "signNumber" to stick.signNumber, "signText" to stick.verse,
            "interpretation" to "${stick.type}${stick.signNumber}，${stick.levelChinese}。问「$matter」，以此签为参照。",
            "historicalStory" to "${stick.type}${stick.signNumber}所附典故",
            "storyAnalysis" to "以${stick.signNumber}之典故观「$matter」：${stick.levelChinese}之象。",
            "applicableScenes" to "求问「$matter」",
            "fortuneLevel" to stick.level, "fortuneLevelChinese" to stick.levelChinese,
            "suggestions" to if (stick.level.startsWith("SHANG")) "${stick.levelChinese}，宜顺势而为" else "${stick.levelChinese}，宜守正待时"
        )
    }

    private fun stickRecord(record: StickRecord): Map<String, Any?> = linkedMapOf(
        "id" to record.id, "userId" to record.userId, "lingqianId" to record.stick.id, "question" to record.question,
        "drawType" to record.drawType, "drawTime" to record.at, "remark" to null, "createdAt" to record.at,
        "lingqian" to linkedMapOf(
            "id" to record.stick.id, "number" to record.stick.number, "name" to record.stick.type,
            "title" to record.stick.signNumber, "poem" to record.stick.verse,
            "interpretation" to "${record.stick.signNumber}，${record.stick.levelChinese}", "fortune" to record.stick.levelChinese
        )
    )

    private fun castRecord(record: CastRecord): Map<String, Any?> = linkedMapOf(
        "id" to record.id, "userId" to record.userId, "question" to record.question, "upperTrigram" to record.upperTrigram,
        "lowerTrigram" to record.lowerTrigram, "movingYaoPosition" to record.movingYaoPosition,
        "hexagramNumber" to record.hexagramNumber, "hexagramName" to record.hexagramName, "judgment" to record.judgment,
        "movingYaoText" to record.movingYaoText, "remark" to record.remark, "savedAt" to record.at, "createdAt" to record.at
    )

    /** A random number cast to one of the eight trigrams (its remainder by eight). */
    private fun castTrigram(server: StubServer): Map<String, Any> {
        val number = server.sticksAndCasts.random.nextInt(999) + 1
        val trigram = TRIGRAMS[(number - 1) % 8]
        return linkedMapOf(
            "trigramName" to trigram.name, "trigramSymbol" to trigram.symbol, "element" to trigram.element,
            "nature" to trigram.nature, "randomNumber" to number, "timestamp" to System.currentTimeMillis()
        )
    }

    private fun movingPosition(position: Int?): Int =
        position?.takeIf { it in 1..6 } ?: throw StubError(400, "动爻须在1到6之间")

    /** 吉, 平 or 凶 of one matter, from the hexagram, the matter and the moving line. */
    private fun fortune(hexagram: Hexagram, category: String, moving: Int?): String =
        listOf("吉", "平", "凶")[Math.floorMod(hexagram.number * 31 + category.hashCode() + (moving ?: 0), 3)]

    /** The app's HexagramDetail: lines from the trigrams; the texts are stand-ins naming the hexagram and line. */
    private fun hexagramDetail(hexagram: Hexagram, moving: Int?): Map<String, Any> = linkedMapOf(
        "number" to hexagram.number, "name" to hexagram.name,
        "upperTrigram" to hexagram.upper.name, "lowerTrigram" to hexagram.lower.name,
        "tuan" to "${hexagram.name}：上${hexagram.upper.name}下${hexagram.lower.name}",
        "xiang" to "${hexagram.upper.element}在${hexagram.lower.element}上，${hexagram.name}",
        "yao" to (1..6).map { position ->
            linkedMapOf(
                "position" to position, "yang" to hexagram.lines[position - 1],
                "text" to "${hexagram.name}卦${hexagram.yaoName(position)}", "xiang" to "${hexagram.yaoName(position)}之象"
            )
        },
        "judgment" to "${hexagram.upper.nature}${hexagram.lower.nature}相合，${fortune(hexagram, "", moving)}",
        "fortunes" to FORTUNE_CATEGORIES.associateWith { category ->
            val fortune = fortune(hexagram, category, moving)
            linkedMapOf("category" to category, "fortune" to fortune, "interpretation" to "${hexagram.name}卦问$category，$fortune")
        }
    )

    /** How the hexagram moves through its moving line into the changed hexagram. */
    private fun yaoProgress(hexagram: Hexagram, moving: Int, category: String?): Map<String, Any?> {
        val changed = hexagram.changed(moving)
        val matter = category ?: "所问"
        val analyses = (1..6).map { position ->
            val stage = when {
                position < moving -> "过往"
                position == moving -> "当下"
                else -> "将来"
            }
            linkedMapOf(
                "position" to position, "positionName" to YAO_POSITION_NAMES[position - 1],
                "isYang" to hexagram.lines[position - 1], "yaoText" to "${hexagram.name}卦${hexagram.yaoName(position)}",
                "xiangText" to "${hexagram.yaoName(position)}之象", "stage" to stage,
                "fortune" to fortune(hexagram, matter, position),
                "interpretation" to "$stage：${hexagram.yaoName(position)}于$matter${fortune(hexagram, matter, position)}",
                "advice" to if (position == moving) "以${hexagram.yaoName(position)}为机" else null,
                "relationToMovingYao" to when {
                    position == moving -> "self"
                    position < moving -> "before"
                    else -> "after"
                }
            )
        }
        return linkedMapOf(
            "hexagram" to hexagramDetail(hexagram, moving), "movingYaoPosition" to moving,
            "movingYaoName" to hexagram.yaoName(moving), "yaoAnalyses" to analyses,
            "currentStatus" to "${hexagram.name}卦${hexagram.yaoName(moving)}动", "currentFortune" to fortune(hexagram, matter, moving),
            "currentAdvice" to "${matter}当以${hexagram.yaoName(moving)}为机",
            "pastSummary" to if (moving > 1) "自${hexagram.yaoName(1)}至${hexagram.yaoName(moving - 1)}已过" else null,
            "pastTrend" to null,
            "futureSummary" to "由${hexagram.name}之${changed.name}", "futureTrend" to fortune(changed, matter, moving),
            "overallProgression" to "${hexagram.name}（${hexagram.upper.name}${hexagram.lower.name}）→${changed.name}" +
                "（${changed.upper.name}${changed.lower.name}）",
            "overallAdvice" to listOf(
                linkedMapOf("title" to "本卦", "content" to "${hexagram.name}问$matter，${fortune(hexagram, matter, null)}", "level" to "primary"),
                linkedMapOf("title" to "之卦", "content" to "${changed.name}问$matter，${fortune(changed, matter, null)}", "level" to "secondary")
            ),
            "changedHexagram" to linkedMapOf(
                "number" to changed.number, "name" to changed.name, "upperTrigram" to changed.upper.name,
                "lowerTrigram" to changed.lower.name, "judgment" to fortune(changed, matter, null)
            ),
            "tiYongAnalysis" to null, "yaoRelationships" to null, "huGua" to null, "cuoGua" to null, "zongGua" to null,
            "category" to category, "timestamp" to System.currentTimeMillis()
        )
    }

    /** The element of each branch, 子 to 亥. */
    private const val BRANCH_ELEMENTS = "水土木木土火火土金金土水"
    /** The branch that combines (六合) with each branch. */
    private val COMBINES = listOf(1, 0, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2)

    /**
     * The best hours of the asked dates: each of the twelve double hours of each day is scored by how its branch
     * meets the day's branch (六合, 三合, 相冲); with an intent, the hours whose branch has the element of the day's stem
     * (taken as the 用神) weigh more.
     */
    private fun bestTiming(call: StubCall): Map<String, Any?> {
        val start = date(call.query["startDate"], "startDate")
        val end = date(call.query["endDate"], "endDate")
        val days = ChronoUnit.DAYS.between(start, end).toInt() + 1
        if (days !in 1..90) throw StubError(400, "扫描区间须在1到90天之间")
        val topN = call.intParam("topN", 5).coerceIn(1, 20)
        val intent = call.query["intent"]?.takeIf { it.isNotBlank() }
        val slots = (0 until days).flatMap { offset ->
            val day = start.plusDays(offset.toLong())
            val index = Ganzhi.dayIndex(day)
            val dayBranch = index % 12
            val stemElement = Ganzhi.ELEMENT_NAMES[Ganzhi.stemElement(index % 10)]
            Ganzhi.BRANCHES.indices.map { hour ->
                val relation = when {
                    COMBINES[dayBranch] == hour -> "六合" to 30
                    (hour - dayBranch).mod(12) in setOf(4, 8) -> "三合" to 20
                    hour == dayBranch -> "比和" to 10
                    (hour - dayBranch).mod(12) == 6 -> "相冲" to -30
                    else -> "平" to 0
                }
                val yongShen = if (intent != null && BRANCH_ELEMENTS[hour].toString() == stemElement) 10 else 0
                val score = 60 + relation.second + yongShen
                val startHour = (hour * 2 + 23) % 24
                linkedMapOf(
                    "date" to day.toString(), "hourBranch" to Ganzhi.BRANCHES[hour],
                    "timeRange" to "%02d:00-%02d:59".format(startHour, (startHour + 1) % 24),
                    "score" to score, "baseScore" to 60 + relation.second, "yongShenScore" to yongShen,
                    "level" to when {
                        score >= 85 -> "大吉"
                        score >= 70 -> "吉"
                        score >= 50 -> "平"
                        else -> "凶"
                    },
                    "reason" to "${Ganzhi.dayName(day)}日，${Ganzhi.BRANCHES[hour]}时与日支${relation.first}" +
                        (if (yongShen > 0) "，合「$intent」之用神" else "")
                )
            }
        }
        return linkedMapOf(
            "startDate" to start.toString(), "endDate" to end.toString(), "daysScanned" to days,
            "slotsEvaluated" to slots.size, "topN" to topN, "intent" to intent, "category" to intent,
            "yongShen" to intent?.let { "${it}用神" },
            "results" to slots.sortedByDescending { it["score"] as Int }.take(topN)
        )
    }

    private fun date(value: String?, name: String): LocalDate = try {
        LocalDate.parse(value ?: throw StubError(400, "缺少参数 $name"))
    } catch (e: DateTimeParseException) {
        throw StubError(400, "参数 $name 不是日期")
    }
}
