/**
 * Stands in for the app's API server: the Bazi screen's endpoints. Charts are cast with the app's own
 * BaziCalculator; the timelines (/bazi/sanhehui/pillar, /bazi/shensha, /bazi/xingchonghehai) walk every year of
 * every luck cycle against the natal branches; /bazi/calculate gives the chart's shen-sha and the luck cycles'
 * ones; saved charts (/bazi/save, /bazi/history, /bazi/delete/{id}) are stored per user; /bazi/reverse-lookup
 * searches the dates of a year range whose four pillars match. The analyses (pattern, diaohou, spouse-star,
 * mother-bond, children-star, dayun-wealth-power, dynamic, liuyue-conflict, female-ten-stem-poetry) are plain
 * stand-ins built from the request's pillars by the five-element relations.
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.Branch
import com.evvorio.app.domain.model.Dayun
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.PillarPosition
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.LocalTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** A chart a user saved. */
class SavedBaziChart(val id: Long, val userId: Long, val fields: Map<String, Any?>)

/** The saved charts, and the analyses tests make fail. */
class BaziStore {
    private val nextId = AtomicLong(1)
    val charts = ConcurrentHashMap<Long, SavedBaziChart>()

    /** Analysis paths (e.g. "diaohou") answered with HTTP 500, so a screen's error state can be seen. */
    val failing: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun add(userId: Long, fields: Map<String, Any?>): SavedBaziChart =
        SavedBaziChart(nextId.getAndIncrement(), userId, fields).also { charts[it.id] = it }
}

val StubServer.bazi: BaziStore get() = state(BaziStore::class) { BaziStore() }

private val PILLAR_NAMES = listOf("年柱", "月柱", "日柱", "时柱")

/** The direction of each branch, from 子 (north). */
private val BRANCH_DIRECTIONS = listOf("北", "东北", "东北", "东", "东南", "东南", "南", "西南", "西南", "西", "西北", "西北")

private fun gender(value: String?) = if (value.equals("FEMALE", true) || value == "女") Gender.FEMALE else Gender.MALE

private fun stemOf(name: String) = StemType.entries.firstOrNull { it.name == name } ?: throw StubError(400, "天干不正确: $name")
private fun branchOf(name: String) = BranchType.entries.firstOrNull { it.name == name } ?: throw StubError(400, "地支不正确: $name")

/** A chart and its birth year from the query's year..minute (and gender), as the GET endpoints take a birth. */
private fun StubCall.queryChart(): Pair<BaziChart, Int> {
    val date = runCatching { LocalDate.of(intParam("year", 0), intParam("month", 0), intParam("day", 0)) }
        .getOrElse { throw StubError(400, "出生日期不正确") }
    val time = runCatching { LocalTime.of(intParam("hour", 0), intParam("minute", 0)) }
        .getOrElse { throw StubError(400, "出生时间不正确") }
    return BaziCalculator().calculate(date, time, gender(query["gender"])) to date.year
}

/** The four pillars a POST body names (yearStem..hourBranch), with the luck cycles its birthDate and gender give. */
private class RequestChart(call: StubCall) {
    val stems = listOf("yearStem", "monthStem", "dayStem", "hourStem").map { stemOf(call.required(it)) }
    val branches = listOf("yearBranch", "monthBranch", "dayBranch", "hourBranch").map { branchOf(call.required(it)) }
    val gender = gender(call.str("gender"))
    val birthDate: LocalDate? = call.str("birthDate")?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    val dayMaster get() = stems[2]

    /** The luck cycles (a request without gender runs them as for a man). */
    val dayuns: List<Dayun> = birthDate?.let {
        BaziCalculator().calculateDayun(
            it, Pillar("月柱", Stem(stems[1]), Branch(branches[1]), PillarPosition.MONTH),
            Stem(stems[2]), Stem(stems[0]), gender
        ).dayuns
    }.orEmpty()

    /** Every natal character (4 stems, 4 branches) with its place, e.g. "年干". */
    val characters: List<Triple<String, String, Element>> =
        stems.mapIndexed { i, s -> Triple(PILLAR_NAMES[i].take(1) + "干", s.chinese, s.element) } +
            branches.mapIndexed { i, b -> Triple(PILLAR_NAMES[i].take(1) + "支", b.chinese, b.element) }
}

private val ORDER = listOf(Element.WOOD, Element.FIRE, Element.EARTH, Element.METAL, Element.WATER)
private fun Element.generates() = ORDER[(ORDER.indexOf(this) + 1) % 5]
private fun Element.controls() = ORDER[(ORDER.indexOf(this) + 2) % 5]
private fun Element.controlledBy() = ORDER[(ORDER.indexOf(this) + 3) % 5]
private fun Element.generatedBy() = ORDER[(ORDER.indexOf(this) + 4) % 5]

/** The ten-god name of [other] seen from the day master [me]. */
private fun tenGod(me: StemType, other: StemType): String {
    val same = me.yinyang == other.yinyang
    return when (other.element) {
        me.element -> if (same) "比肩" else "劫财"
        me.element.generates() -> if (same) "食神" else "伤官"
        me.element.controls() -> if (same) "偏财" else "正财"
        me.element.controlledBy() -> if (same) "七杀" else "正官"
        else -> if (same) "偏印" else "正印"
    }
}

/** The day master is strong when the natal characters that feed or match it outnumber the others. */
private fun strength(chart: RequestChart): Int =
    chart.characters.count { it.third == chart.dayMaster.element || it.third == chart.dayMaster.element.generatedBy() } * 100 / 8

private fun level(score: Int) = when {
    score >= 80 -> "上佳"
    score >= 60 -> "良好"
    score >= 40 -> "平稳"
    else -> "欠佳"
}

/** The branch where each element is stored (墓库) and where it is born (长生). */
private val GRAVE = mapOf(Element.WOOD to BranchType.WEI, Element.FIRE to BranchType.XU, Element.EARTH to BranchType.XU,
    Element.METAL to BranchType.CHOU, Element.WATER to BranchType.CHEN)
private val BIRTH = mapOf(Element.WOOD to BranchType.HAI, Element.FIRE to BranchType.YIN, Element.EARTH to BranchType.YIN,
    Element.METAL to BranchType.SI, Element.WATER to BranchType.SHEN)

private fun season(month: BranchType) = when (month) {
    BranchType.YIN, BranchType.MAO, BranchType.CHEN -> Triple("春", "温", Element.FIRE)
    BranchType.SI, BranchType.WU, BranchType.WEI -> Triple("夏", "炎热", Element.WATER)
    BranchType.SHEN, BranchType.YOU, BranchType.XU -> Triple("秋", "燥", Element.WATER)
    else -> Triple("冬", "寒冷", Element.FIRE)
}

/** The shen-sha a year's stem and branch bring to a chart: (name, code, the natal part it is counted from). */
private fun shenShaHits(chart: BaziChart, stem: StemType, branch: BranchType): List<Triple<String, String, String>> {
    val hits = mutableListOf<Triple<String, String, String>>()
    val taohua = mapOf(0 to 9, 2 to 3, 1 to 6, 3 to 0)
    val yima = mapOf(0 to 2, 2 to 8, 1 to 11, 3 to 5)
    listOf("年支" to chart.yearPillar.branch.type, "日支" to chart.dayPillar.branch.type).forEach { (source, b) ->
        if (taohua[b.index % 4] == branch.index) hits += Triple("桃花", "taohua", source)
        if (yima[b.index % 4] == branch.index) hits += Triple("驿马", "yima", source)
    }
    val dayStem = chart.dayPillar.stem.type.index
    val tianyi = listOf(listOf(1, 7), listOf(0, 8), listOf(11, 9), listOf(11, 9), listOf(1, 7), listOf(0, 8),
        listOf(1, 7), listOf(2, 6), listOf(3, 5), listOf(3, 5))[dayStem]
    if (branch.index in tianyi) hits += Triple("天乙贵人", "tianyi_guiren", "日干")
    if (listOf(5, 6, 8, 9, 8, 9, 11, 0, 2, 3)[dayStem] == branch.index) hits += Triple("文昌贵人", "wenchang_guiren", "日干")
    val month = chart.monthPillar.branch.type.index
    if (listOf(8, 6, 2, 0)[month % 4] == stem.index) hits += Triple("月德", "yuede", "月支")
    val tiande = listOf("巳", "庚", "丁", "申", "壬", "辛", "亥", "甲", "癸", "寅", "丙", "乙")[month]
    if (tiande == stem.chinese || tiande == branch.chinese) hits += Triple("天德", "tiande", "月支")
    return hits
}

/** Each year of each luck cycle of a chart born in [birthYear]. */
private fun BaziChart.years(birthYear: Int): List<YearOfCycle> {
    val calculator = BaziCalculator()
    return dayunData?.dayuns.orEmpty().flatMapIndexed { i, dayun ->
        calculator.calculateLiuniansForDayun(dayun, birthYear).map {
            YearOfCycle(dayun, i, it.year, it.age, it.stem.type, it.branch.type)
        }
    }
}

private class YearOfCycle(val dayun: Dayun, val index: Int, val year: Int, val age: Int, val stem: StemType, val branch: BranchType)

private fun natalBranches(chart: BaziChart) = listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar)
    .mapIndexed { i, p -> PILLAR_NAMES[i] to p.branch.type }

/** The 三合 or 三会 three branches make (distinct, one group), with the element they form. */
private fun harmony(a: BranchType, b: BranchType, c: BranchType): Pair<String, Element>? {
    if (setOf(a, b, c).size < 3) return null
    val he = listOf(a, b, c).map { it.index % 4 }.toSet()
    if (he.size == 1) return "三合" to listOf(Element.WATER, Element.METAL, Element.FIRE, Element.WOOD)[he.first()]
    val hui = listOf(a, b, c).map { Math.floorMod(it.index - 2, 12) / 3 }.toSet()
    if (hui.size == 1) return "三会" to listOf(Element.WOOD, Element.FIRE, Element.METAL, Element.WATER)[hui.first()]
    return null
}

/** The relation of a year's branch to a natal branch: (type, category, name) or null. */
private fun xchh(natal: BranchType, year: BranchType): Triple<String, String, String>? {
    val pair = natal.chinese + year.chinese
    return when {
        Branches.clash(natal, year) -> Triple("冲", "地支相冲", "${pair}相冲")
        Branches.combine(natal, year) -> Triple("合", "地支六合", "${pair}六合")
        Branches.harm(natal, year) -> Triple("害", "地支六害", "${pair}相害")
        Branches.punish(natal, year) -> if (natal == year) Triple("刑", "自刑", "${pair}自刑") else Triple("刑", "三刑", "${pair}相刑")
        else -> null
    }
}

/** The Bazi endpoints. Timelines and /bazi/calculate answer without login; the rest need it. */
object BaziArea : StubArea {
    override fun install(server: StubServer) {
        server.get("/bazi/sanhehui/pillar", auth = false) { call -> call.queryChart().let { (c, y) -> ok(sanHeHui(c, y)) } }
        server.get("/bazi/shensha", auth = false) { call -> call.queryChart().let { (c, y) -> ok(shenShaTimeline(c, y)) } }
        server.get("/bazi/xingchonghehai", auth = false) { call -> call.queryChart().let { (c, y) -> ok(xingChongHeHai(c, y)) } }
        server.get("/bazi/calculate", auth = false) { call -> call.queryChart().let { (c, y) -> ok(calculate(c, y)) } }
        server.post("/bazi/save") { call -> ok(save(server, call)) }
        server.get("/bazi/history") { call ->
            ok(server.bazi.charts.values.filter { it.userId == call.user }.sortedByDescending { it.id }.map { it.fields + ("id" to it.id) })
        }
        server.delete("/bazi/delete/{id}") { call ->
            val chart = call.pathParams["id"]?.toLongOrNull()?.let { server.bazi.charts[it] }
            if (chart == null || chart.userId != call.user) throw StubError(404, "记录不存在")
            server.bazi.charts.remove(chart.id)
            ok(null, "删除成功")
        }
        server.post("/bazi/reverse-lookup") { call -> ok(reverseLookup(call)) }
        val analyses: Map<String, (StubCall) -> Any> = mapOf(
            "pattern" to ::pattern, "diaohou" to ::diaohou, "spouse-star" to ::spouseStar,
            "mother-bond" to ::motherBond, "children-star" to ::childrenStar,
            "dayun-wealth-power" to ::dayunWealthPower, "dynamic" to ::dynamic,
            "liuyue-conflict" to ::liuyueConflict, "female-ten-stem-poetry" to ::femalePoetry,
        )
        analyses.forEach { (path, analysis) ->
            server.post("/bazi/$path") { call ->
                if (path in server.bazi.failing) throw StubError(500, "分析服务暂不可用")
                ok(analysis(call))
            }
        }
    }

    private fun sanHeHui(chart: BaziChart, birthYear: Int): Map<String, Any?> {
        val matches = chart.years(birthYear).flatMap { y ->
            natalBranches(chart).mapNotNull { (pillar, natal) ->
                harmony(natal, y.dayun.branch.type, y.branch)?.let { (type, element) ->
                    val name = listOf(natal, y.dayun.branch.type, y.branch).sortedBy { it.index }.joinToString("") { it.chinese } +
                        "$type${element.chinese}局"
                    linkedMapOf(
                        "pillarName" to pillar, "pillarBranch" to natal.chinese, "dayunBranch" to y.dayun.branch.chinese,
                        "liunianBranch" to y.branch.chinese, "harmonyType" to type, "category" to "${type}局",
                        "patternName" to name, "resultElement" to element.chinese, "year" to y.year, "age" to y.age,
                        "dayunIndex" to y.index, "dayunName" to y.dayun.name,
                        "interpretation" to "${y.year}年${pillar}${natal.chinese}与运、岁成$name，${element.chinese}气得势"
                    )
                }
            }
        }
        return linkedMapOf(
            "allMatches" to matches, "totalMatches" to matches.size,
            "sanHeCount" to matches.count { it["harmonyType"] == "三合" }, "sanHuiCount" to matches.count { it["harmonyType"] == "三会" },
            "yearPillarMatches" to matches.count { it["pillarName"] == "年柱" }, "monthPillarMatches" to matches.count { it["pillarName"] == "月柱" },
            "dayPillarMatches" to matches.count { it["pillarName"] == "日柱" }, "hourPillarMatches" to matches.count { it["pillarName"] == "时柱" },
            "interpretation" to "命局与大运、流年共成会合${matches.size}次"
        )
    }

    private fun shenShaTimeline(chart: BaziChart, birthYear: Int): Map<String, Any?> {
        val matches = chart.years(birthYear).flatMap { y ->
            shenShaHits(chart, y.stem, y.branch).map { (name, code, source) ->
                linkedMapOf(
                    "shenShaName" to name, "shenShaType" to code, "pillarSource" to source, "liunianBranch" to y.branch.chinese,
                    "year" to y.year, "age" to y.age, "dayunIndex" to y.index, "dayunName" to y.dayun.name
                )
            }
        }
        fun count(code: String) = matches.count { it["shenShaType"] == code }
        return linkedMapOf(
            "allMatches" to matches, "totalMatches" to matches.size, "taohuaTotal" to count("taohua"),
            "tianyiTotal" to count("tianyi_guiren"), "yuedeTotal" to count("yuede"), "tiandeTotal" to count("tiande"),
            "yimaTotal" to count("yima"), "wenchangTotal" to count("wenchang_guiren")
        )
    }

    private fun xingChongHeHai(chart: BaziChart, birthYear: Int): Map<String, Any?> {
        val matches = chart.years(birthYear).flatMap { y ->
            natalBranches(chart).mapNotNull { (pillar, natal) ->
                xchh(natal, y.branch)?.let { (type, category, name) ->
                    linkedMapOf(
                        "pillarName" to pillar, "pillarBranch" to natal.chinese, "dayunBranch" to y.dayun.branch.chinese,
                        "liunianBranch" to y.branch.chinese, "xchhType" to type, "category" to category, "patternName" to name,
                        "year" to y.year, "age" to y.age, "dayunIndex" to y.index, "dayunName" to y.dayun.name
                    )
                }
            }
        }
        return linkedMapOf(
            "allMatches" to matches, "totalMatches" to matches.size,
            "sanXingCount" to matches.count { it["category"] == "三刑" }, "ziXingCount" to matches.count { it["category"] == "自刑" },
            "liuChongCount" to matches.count { it["xchhType"] == "冲" }, "liuHeCount" to matches.count { it["xchhType"] == "合" },
            "interpretation" to "一生流年逢冲${matches.count { it["xchhType"] == "冲" }}次、逢合${matches.count { it["xchhType"] == "合" }}次"
        )
    }

    private fun calculate(chart: BaziChart, birthYear: Int): Map<String, Any?> {
        val result = chart.shenShaResult
        val natal = natalBranches(chart).toMap()
        // A shen-sha sits on its pillar's branch, which gives its direction on the map.
        fun item(s: com.evvorio.app.domain.model.ShenSha): Map<String, Any?> {
            val branch = natal[s.pillar]
            return linkedMapOf(
                "name" to s.name, "type" to s.type.displayName, "description" to s.description, "pillar" to s.pillar,
                "auspicious" to s.isAuspicious, "branch" to s.branch.ifEmpty { branch?.chinese.orEmpty() },
                "direction" to s.direction.ifEmpty { branch?.let { BRANCH_DIRECTIONS[it.index] }.orEmpty() }
            )
        }
        fun hits(stem: StemType, branch: BranchType) = shenShaHits(chart, stem, branch).map { (name, code, source) ->
            linkedMapOf("shenShaName" to name, "shenShaType" to code, "pillarSource" to source, "matchedStem" to stem.chinese, "matchedBranch" to branch.chinese)
        }
        val years = chart.years(birthYear).groupBy { it.index }
        val thisYear = LocalDate.now().year
        return linkedMapOf(
            "shenShaResult" to linkedMapOf(
                "auspicious" to result?.shens.orEmpty().map(::item), "inauspicious" to result?.shas.orEmpty().map(::item),
                "shenShaMap" to result?.all.orEmpty().map(::item)
            ),
            "dayunData" to linkedMapOf(
                "dayuns" to chart.dayunData?.dayuns.orEmpty().mapIndexed { i, d ->
                    linkedMapOf(
                        "startAge" to d.startAge, "endAge" to d.endAge, "index" to i, "name" to d.name, "ageRange" to d.ageRange,
                        "shenShaMatches" to hits(d.stem.type, d.branch.type),
                        "liunians" to years[i].orEmpty().map { y ->
                            linkedMapOf("year" to y.year, "age" to y.age, "name" to y.stem.chinese + y.branch.chinese, "shenShaMatches" to hits(y.stem, y.branch))
                        }
                    )
                },
                "currentDayunIndex" to years.entries.firstOrNull { e -> e.value.any { it.year == thisYear } }?.key
            )
        )
    }

    private fun save(server: StubServer, call: StubCall): Map<String, Any?> {
        val pillars = listOf("yearStem", "yearBranch", "monthStem", "monthBranch", "dayStem", "dayBranch", "hourStem", "hourBranch")
            .associateWith { call.required(it) }
        val dayStem = stemOf(pillars.getValue("dayStem"))
        branchOf(pillars.getValue("dayBranch"))
        val chart = server.bazi.add(
            call.user,
            pillars + linkedMapOf(
                "userId" to call.user, "gender" to gender(call.str("gender")).name, "birthDate" to call.required("birthDate"),
                "birthTime" to call.required("birthTime"), "birthLocation" to call.str("location")?.trim(),
                "dayMasterElement" to dayStem.element.name, "dayMasterYinyang" to dayStem.yinyang.name, "isDeleted" to 0,
                "calculatedAt" to StubServer.now(), "createdAt" to StubServer.now(), "updatedAt" to StubServer.now()
            )
        )
        return linkedMapOf("recordId" to chart.id, "message" to "已保存到云端")
    }

    /** The dates of the year range whose pillars are the four asked for, each with its hour's window. */
    private fun reverseLookup(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val names = PILLAR_NAMES.indices.map { chart.stems[it].chinese + chart.branches[it].chinese }
        val from = call.body.get("fromYear")?.takeUnless { it.isJsonNull }?.asInt ?: 1900
        val to = call.body.get("toYear")?.takeUnless { it.isJsonNull }?.asInt ?: 2100
        val invalid = PILLAR_NAMES.indices.firstOrNull { chart.stems[it].yinyang != chart.branches[it].yinyang }
            ?.let { "${PILLAR_NAMES[it]}${names[it]}阴阳不合，不成一柱" }
            ?: "月柱${names[1]}与年干${chart.stems[0].chinese}不合五虎遁".takeIf {
                (chart.stems[0].index % 5 * 2 + 2 + Math.floorMod(chart.branches[1].index - 2, 12)) % 10 != chart.stems[1].index
            }
            ?: "时柱${names[3]}与日干${chart.dayMaster.chinese}不合五鼠遁".takeIf {
                (chart.dayMaster.index % 5 * 2 + chart.branches[3].index) % 10 != chart.stems[3].index
            }
            ?: "年份范围应在 1900–2100 之间且起始不晚于截止".takeIf { from > to || from < 1900 || to > 2100 }
        val base = linkedMapOf<String, Any?>(
            "yearPillar" to names[0], "monthPillar" to names[1], "dayPillar" to names[2], "hourPillar" to names[3],
            "fromYear" to from, "toYear" to to
        )
        if (invalid != null) return base + linkedMapOf("valid" to false, "validationMessage" to invalid, "totalMatches" to 0, "matches" to emptyList<Any>())
        val hour = chart.branches[3]
        val time = LocalTime.of(hour.index * 2, 0)
        val calculator = BaziCalculator()
        val start = LocalDate.of(from, 1, 1)
        // The day pillar repeats every 60 days: start at the first date of the range that has it.
        val dayIndex = (0 until 60).first { it % 10 == chart.dayMaster.index && it % 12 == chart.branches[2].index }
        var date = start.plusDays(Math.floorMod(dayIndex - Ganzhi.dayIndex(start), 60).toLong())
        val matches = mutableListOf<Map<String, Any?>>()
        while (date.year <= to) {
            val c = calculator.calculate(date, time)
            val pillars = listOf(c.yearPillar, c.monthPillar, c.dayPillar, c.hourPillar)
            if (pillars.indices.all { pillars[it].stem.type == chart.stems[it] && pillars[it].branch.type == chart.branches[it] }) {
                val (startTime, endTime) = if (hour == BranchType.ZI) "00:00:00" to "00:59:59"
                    else "%02d:00:00".format(hour.index * 2 - 1) to "%02d:59:59".format(hour.index * 2)
                matches += linkedMapOf(
                    "date" to date.toString(), "startDateTime" to "${date}T$startTime", "endDateTime" to "${date}T$endTime",
                    "timePeriod" to "${hour.chinese}时", "note" to if (hour == BranchType.ZI) "当日 23:00 后亦为子时" else null
                )
            }
            date = date.plusDays(60)
        }
        return base + linkedMapOf("valid" to true, "validationMessage" to null, "totalMatches" to matches.size, "matches" to matches)
    }

    private fun pattern(call: StubCall): Map<String, Any?> {
        val chart = BaziCalculator().calculate(call.date("birthDate"), call.time("birthTime"))
        val master = chart.dayMaster.type
        val monthMain = chart.monthPillar.branch.hiddenStems.first()
        val god = tenGod(master, monthMain).let { if (it == "比肩" || it == "劫财") "建禄" else it }
        val support = listOf(chart.yearPillar, chart.monthPillar, chart.hourPillar).flatMap { listOf(it.stem.element, it.branch.element) } +
            chart.dayPillar.branch.element
        val strong = support.count { it == master.element || it == master.element.generatedBy() } >= 4
        val useful = if (strong) listOf(master.element.controls() to "财星", master.element.generates() to "食伤")
            else listOf(master.element.generatedBy() to "印星", master.element to "比劫")
        return linkedMapOf(
            "patternName" to "${god}格", "patternCategory" to "正格", "patternQuality" to if (strong) "偏强" else "偏弱",
            "patternDescription" to "月令${chart.monthPillar.branch.chinese}本气${monthMain.chinese}，为日主${master.chinese}之$god，取${god}格",
            "dayMasterStrength" to if (strong) "身强" else "身弱", "isSpecialPattern" to false,
            "yongshenSuggestions" to useful.mapIndexed { i, (element, role) ->
                linkedMapOf("yongshenElement" to element.chinese, "yongshenType" to if (i == 0) "用神" else "喜神",
                    "reason" to "日主${if (strong) "偏旺，宜${role}泄耗" else "偏弱，宜${role}生扶"}", "priority" to i + 1)
            },
            "patternReasoning" to "八字中生扶日主者${support.count { it == master.element || it == master.element.generatedBy() }}处（共${support.size}处），故${if (strong) "身强" else "身弱"}"
        )
    }

    private fun diaohou(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val (season, climate, god) = season(chart.branches[1])
        val godStems = StemType.entries.filter { it.element == god }
        val positions = chart.characters.filter { it.third == god }
        val score = (40 + positions.size * 15).coerceAtMost(100)
        return linkedMapOf(
            "dayMaster" to linkedMapOf("stem" to chart.dayMaster.chinese, "element" to chart.dayMaster.element.chinese, "yinyang" to chart.dayMaster.yinyang.name),
            "monthClimate" to linkedMapOf("monthBranch" to chart.branches[1].chinese, "season" to season, "climateType" to climate,
                "climateDescription" to "生于${season}季${chart.branches[1].chinese}月，气候$climate", "severity" to 2, "severityDescription" to "中等"),
            "diaoHouGod" to linkedMapOf("primaryGod" to godStems[0].chinese, "primaryGodElement" to god.chinese,
                "secondaryGod" to godStems[1].chinese, "secondaryGodElement" to god.chinese, "auxiliaryGod" to "无",
                "principle" to "${season}生${climate}，取${god.chinese}调候"),
            "selfAnalysis" to linkedMapOf(
                "climateStatus" to if (positions.isEmpty()) "失调" else "得调", "isBalanced" to positions.isNotEmpty(),
                "hasPrimaryGod" to (godStems[0] in chart.stems), "hasSecondaryGod" to (godStems[1] in chart.stems), "hasAuxiliaryGod" to false,
                "selfScore" to score,
                "diaoHouPositions" to positions.map { (place, char, _) ->
                    linkedMapOf("position" to place, "godName" to char, "element" to god.chinese, "hasRoot" to (place.endsWith("支")), "positionWeight" to 1.0)
                },
                "selfInterpretation" to "命局见${god.chinese}${positions.size}处"
            ),
            "overallEvaluation" to linkedMapOf("totalScore" to score, "level" to level(score),
                "overallDescription" to "${season}令${climate}，命局${if (positions.isEmpty()) "缺" else "有"}${god.chinese}调候",
                "missingGodElement" to god.chinese.takeIf { positions.isEmpty() },
                "suggestion" to "宜多亲近${god.chinese}之物与方位")
        )
    }

    /** A relative's star (配偶、母亲、子女): where it stands in the chart and how strong it is. */
    private fun starAnalysis(chart: RequestChart, starName: String, star: Element, place: BranchType?, placeName: String): Map<String, Any?> {
        val positions = chart.characters.filter { it.third == star }
        val score = (positions.size * 25).coerceAtMost(100)
        return linkedMapOf(
            "starPositions" to positions.map { (p, c, e) -> linkedMapOf("position" to p, "stemOrBranch" to c, "element" to e.chinese, "isHidden" to false) },
            "strengthLevel" to level(score), "strengthScore" to score, "isDeDi" to (place?.element == star), "isDeShi" to (positions.size >= 2),
            "interpretation" to "$starName（${star.chinese}）见${positions.size}处${if (place?.element == star) "，坐$placeName" else ""}"
        )
    }

    private fun dayunEvents(chart: RequestChart, star: Element, target: BranchType, grave: Boolean): Map<String, Any?> {
        val hits = chart.dayuns.mapIndexed { i, d ->
            linkedMapOf("dayunIndex" to i, "dayunName" to d.name, "startAge" to d.startAge, "endAge" to d.endAge,
                "dayunBranch" to d.branch.chinese, "starElement" to star.chinese,
                (if (grave) "isGrave" else "isProsper") to (d.branch.type == target),
                "interpretation" to if (d.branch.type == target) "运至${target.chinese}，${star.chinese}${if (grave) "入库" else "长生"}" else null)
        }
        val count = hits.count { it["interpretation"] != null }
        return if (grave) linkedMapOf("dayunGraveDetails" to hits, "hasGrave" to (count > 0), "graveCount" to count, "graveType" to "${target.chinese}库")
        else linkedMapOf("dayunProsperDetails" to hits, "hasProsper" to (count > 0), "prosperCount" to count, "prosperType" to "长生于${target.chinese}")
    }

    private fun overall(score: Int, extra: Map<String, Any?>, suggestion: String) =
        linkedMapOf<String, Any?>("totalScore" to score, "level" to level(score), "suggestion" to suggestion) + extra

    private fun dayMaster(chart: RequestChart) =
        linkedMapOf("stem" to chart.dayMaster.chinese, "element" to chart.dayMaster.element.chinese, "yinyang" to chart.dayMaster.yinyang.name)

    private fun spouseStar(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val star = if (chart.gender == Gender.MALE) chart.dayMaster.element.controls() else chart.dayMaster.element.controlledBy()
        val self = starAnalysis(chart, "配偶星", star, chart.branches[2], "夫妻宫")
        val count = (self["starPositions"] as List<*>).size
        val score = self["strengthScore"] as Int
        val favorable = listOfNotNull("配偶星透出".takeIf { count > 0 }, "坐夫妻宫".takeIf { chart.branches[2].element == star })
        val unfavorable = listOfNotNull("配偶星不现".takeIf { count == 0 }, "配偶星多见".takeIf { count > 2 })
        return linkedMapOf(
            "dayMaster" to dayMaster(chart), "gender" to chart.gender.name,
            "analysisType" to if (chart.gender == Gender.MALE) "男命以财为妻" else "女命以官为夫",
            "spouseStarElement" to star.chinese, "selfAnalysis" to self,
            "dayunGraveAnalysis" to dayunEvents(chart, star, GRAVE.getValue(star), grave = true),
            "overallEvaluation" to overall(score, mapOf("spouseQuality" to "配偶星${level(score)}", "relationshipQuality" to if (unfavorable.isEmpty()) "和顺" else "需经营"),
                "宜在${star.chinese}旺之年谈婚论嫁"),
            "spouseStarUniqueness" to linkedMapOf("unique" to (count == 1), "element" to star.chinese, "spouseStarCount" to count,
                "purityLevel" to if (count <= 1) "纯" else "杂", "interpretation" to "配偶星共见${count}处"),
            "spouseStarDiaoHou" to season(chart.branches[1]).let { (s, c, g) ->
                linkedMapOf("spouseElement" to star.chinese, "diaoHouGodElement" to g.chinese, "diaoHouYongshen" to (g == star), "birthSeason" to s,
                    "interpretation" to "生于${s}季气候$c，配偶星${if (g == star) "正为调候之用" else "非调候之神"}")
            },
            "loveMarriageSummary" to linkedMapOf("overallLevel" to level(score), "score" to score, "favorableFactors" to favorable,
                "unfavorableFactors" to unfavorable, "suggestion" to "以诚相待，遇${star.chinese}年多留意良缘"),
            "wealthStrengthFlags" to linkedMapOf("isDeDi" to self["isDeDi"], "isDeShi" to self["isDeShi"],
                "isDeLing" to (chart.branches[1].element == star), "isShenRuo" to (strength(chart) < 50))
        )
    }

    private fun motherBond(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val star = chart.dayMaster.element.generatedBy()
        val self = starAnalysis(chart, "印星", star, chart.branches[1], "月令")
        val score = self["strengthScore"] as Int
        return linkedMapOf(
            "dayMaster" to dayMaster(chart), "sealStarElement" to star.chinese, "sealStarAnalysis" to self + ("motherBondLevel" to level(score)),
            "dayunGraveAnalysis" to dayunEvents(chart, star, GRAVE.getValue(star), grave = true),
            "overallEvaluation" to overall(score, mapOf("motherBondQuality" to "母缘${level(score)}", "motherHealth" to if (score >= 50) "康健" else "宜多关照"),
                "多陪伴母亲，${star.chinese}年宜尽孝")
        )
    }

    private fun childrenStar(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val star = if (chart.gender == Gender.MALE) chart.dayMaster.element.controlledBy() else chart.dayMaster.element.generates()
        val self = starAnalysis(chart, "子女星", star, chart.branches[3], "子女宫")
        val count = (self["starPositions"] as List<*>).size
        val score = self["strengthScore"] as Int
        return linkedMapOf(
            "dayMaster" to dayMaster(chart), "gender" to chart.gender.name,
            "analysisType" to if (chart.gender == Gender.MALE) "男命以官杀为子女" else "女命以食伤为子女",
            "childrenStarElement" to star.chinese, "selfAnalysis" to self + ("childrenCountEstimate" to "子女星见${count}处"),
            "dayunProsperAnalysis" to dayunEvents(chart, star, BIRTH.getValue(star), grave = false),
            "overallEvaluation" to overall(score, mapOf("childrenBond" to "子女缘${level(score)}", "childrenAbility" to if (count > 1) "有才" else "平实",
                "childrenCount" to "约${count.coerceIn(1, 3)}"), "顺其自然，${star.chinese}年利添丁"),
            "childrenSummary" to linkedMapOf("overallLevel" to level(score), "score" to score,
                "favorableFactors" to listOfNotNull("子女星透出".takeIf { count > 0 }), "unfavorableFactors" to listOfNotNull("子女星不现".takeIf { count == 0 }),
                "suggestion" to "多陪伴，重言传身教")
        )
    }

    private fun dayunWealthPower(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val master = chart.dayMaster
        val strong = strength(chart) >= 50
        val analyses = chart.dayuns.mapIndexed { i, d ->
            val god = tenGod(master, d.stem.type)
            val good = if (strong) d.stem.element == master.element.controls() || d.stem.element == master.element.controlledBy()
                else d.stem.element == master.element || d.stem.element == master.element.generatedBy()
            val score = (if (good) 75 else 45) + (if (Branches.clash(d.branch.type, chart.branches[2])) -15 else 0) + i % 3 * 5
            linkedMapOf("dayunIndex" to i, "dayunName" to d.name, "startAge" to d.startAge, "endAge" to d.endAge,
                "dayunStem" to d.stem.chinese, "dayunBranch" to d.branch.chinese, "dayunStemTenGod" to god,
                "totalScore" to score, "scoreLevel" to level(score),
                "interpretation" to "${d.name}运${god}当令，${if (good) "财官得助" else "宜守成"}")
        }
        val best = analyses.maxByOrNull { it["totalScore"] as Int }
        val worst = analyses.minByOrNull { it["totalScore"] as Int }
        val average = analyses.map { it["totalScore"] as Int }.average().takeIf { !it.isNaN() }?.toInt() ?: 0
        return linkedMapOf(
            "dayMaster" to dayMaster(chart), "analysisType" to if (strong) "身强任财官" else "身弱喜扶",
            "targetElement" to master.element.controls().chinese, "dayunAnalyses" to analyses,
            "overallScore" to linkedMapOf("averageScore" to average, "highestScore" to best?.get("totalScore"), "lowestScore" to worst?.get("totalScore"),
                "bestDayun" to best?.get("dayunName"), "worstDayun" to worst?.get("dayunName"),
                "bestDayunInterpretation" to best?.get("interpretation"), "worstDayunInterpretation" to worst?.get("interpretation"),
                "overallLevel" to level(average), "suggestion" to "把握${best?.get("dayunName") ?: "顺"}运，低谷时稳健为先")
        )
    }

    private fun dynamic(call: StubCall): Map<String, Any?> {
        val birthDate = call.date("birthDate")
        val chart = BaziCalculator().calculate(birthDate, call.time("birthTime"))
        val years = chart.years(birthDate.year).groupBy { it.index }
        val analyses = chart.dayunData?.dayuns.orEmpty().mapIndexed { i, d ->
            val inCycle = years[i].orEmpty()
            val xchhCount = inCycle.sumOf { y -> natalBranches(chart).count { xchh(it.second, y.branch) != null } }
            val shenShaCount = inCycle.sumOf { y -> shenShaHits(chart, y.stem, y.branch).size }
            linkedMapOf("dayunIndex" to i, "dayunName" to d.name, "ageRange" to d.ageRange, "startAge" to d.startAge, "endAge" to d.endAge,
                "analyzedPillars" to PILLAR_NAMES, "xingChongHeHai" to linkedMapOf("totalMatches" to xchhCount),
                "shenSha" to linkedMapOf("totalMatches" to shenShaCount))
        }
        val xchhTotal = analyses.sumOf { (it["xingChongHeHai"] as Map<*, *>)["totalMatches"] as Int }
        val shenShaTotal = analyses.sumOf { (it["shenSha"] as Map<*, *>)["totalMatches"] as Int }
        return linkedMapOf("dayunAnalysis" to analyses, "totalXingChongHeHai" to xchhTotal, "totalShenSha" to shenShaTotal,
            "summary" to "${analyses.size}步大运共逢刑冲合害${xchhTotal}次、神煞${shenShaTotal}次")
    }

    private fun liuyueConflict(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val dayPillar = chart.stems[2] to chart.branches[2]
        val analyses = chart.dayuns.mapIndexed { i, d ->
            // The months of the cycle's first year, by the 五虎遁 from that year's stem.
            val birthYear = chart.birthDate?.year ?: 0
            val yearStem = Math.floorMod(birthYear + d.startAge - 4, 10)
            val conflicts = (0 until 12).map { m ->
                val branch = BranchType.entries[(m + 2) % 12]
                val stem = StemType.entries[(yearStem % 5 * 2 + 2 + m) % 10]
                val fanyin = Math.abs(stem.index - dayPillar.first.index) == 6 && Branches.clash(branch, dayPillar.second)
                val fuyin = stem == dayPillar.first && branch == dayPillar.second
                linkedMapOf("year" to birthYear + d.startAge, "month" to m + 1, "liuyueName" to stem.chinese + branch.chinese,
                    "hasConflict" to (fanyin || fuyin), "stemConflictType" to if (fanyin) "反吟" else if (fuyin) "伏吟" else null)
            }.filter { it["hasConflict"] == true }
            linkedMapOf("dayunIndex" to i, "dayunName" to d.name, "startAge" to d.startAge, "endAge" to d.endAge,
                "liuyueConflicts" to conflicts, "fanyinCount" to conflicts.count { it["stemConflictType"] == "反吟" },
                "fuyinCount" to conflicts.count { it["stemConflictType"] == "伏吟" }, "totalConflictCount" to conflicts.size)
        }
        val worst = analyses.maxByOrNull { it["totalConflictCount"] as Int }
        val calm = analyses.minByOrNull { it["totalConflictCount"] as Int }
        return linkedMapOf(
            "dayMaster" to dayMaster(chart), "dayunAnalyses" to analyses,
            "summary" to linkedMapOf("totalFanyinCount" to analyses.sumOf { it["fanyinCount"] as Int },
                "totalFuyinCount" to analyses.sumOf { it["fuyinCount"] as Int }, "totalDoubleLiuheCount" to 0,
                "worstConflictDayun" to worst?.get("dayunName"), "worstConflictCount" to worst?.get("totalConflictCount"),
                "mostHarmoniousDayun" to calm?.get("dayunName"), "mostHarmoniousCount" to calm?.get("totalConflictCount"),
                "overallSuggestion" to "反吟伏吟之月宜静不宜动")
        )
    }

    private fun femalePoetry(call: StubCall): Map<String, Any?> {
        val chart = RequestChart(call)
        val husband = chart.dayMaster.element.controlledBy()
        val husbandStem = StemType.entries.first { it.element == husband && it.yinyang != chart.dayMaster.yinyang }
        val present = husband in chart.characters.map { it.third }
        return linkedMapOf(
            "dayStem" to chart.dayMaster.chinese, "dayElement" to chart.dayMaster.element.chinese,
            "husbandStar" to linkedMapOf("starName" to husbandStem.name, "element" to husband.chinese, "chineseName" to husbandStem.chinese),
            "poetryText" to "${chart.dayMaster.chinese}${chart.dayMaster.element.chinese}之女，夫星${husbandStem.chinese}${husband.chinese}${if (present) "明现" else "暗藏"}",
            "analysis" to linkedMapOf("marriageFortune" to if (present) "夫星有力" else "夫星不显", "stabilityLevel" to if (present) "稳定" else "需经营",
                "score" to if (present) 75 else 55, "keyFactors" to listOf("日主${chart.dayMaster.chinese}", "夫星${husband.chinese}"))
        )
    }
}
