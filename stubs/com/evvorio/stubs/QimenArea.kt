/**
 * Stands in for the app's API server: Qimen (/qimen/calculate, /qimen/direction-guide, /qimen/save; best-timing is
 * in SticksAndCastsArea). Charts are laid out with the app's own QimenCalculator; the analysis and the direction
 * guide are read off that chart (door and palace elements); saved charts are kept per user in memory.
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.QimenCalculator
import com.evvorio.app.domain.model.Palace
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.app.domain.model.QimenDoor
import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/** Compass direction of each palace. */
internal val DIRECTIONS = mapOf(1 to "北", 2 to "西南", 3 to "东", 4 to "东南", 5 to "中", 6 to "西北", 7 to "西", 8 to "东北", 9 to "南")

/** What an intent asks of the chart: its name, the door that serves it and a second choice. */
private class Intent(val chinese: String, val door: QimenDoor, val second: QimenDoor)

private val INTENTS = mapOf(
    "WEALTH" to Intent("求财", QimenDoor.SHENG, QimenDoor.KAI),
    "CAREER" to Intent("事业", QimenDoor.KAI, QimenDoor.JING),
    "LOVE" to Intent("姻缘", QimenDoor.XIU, QimenDoor.JING),
    "STUDY" to Intent("学业", QimenDoor.JING, QimenDoor.KAI),
    "TRAVEL" to Intent("出行", QimenDoor.KAI, QimenDoor.XIU),
    "HEALTH" to Intent("求医", QimenDoor.SHENG, QimenDoor.XIU),
)

/**
 * A door's vitality in its palace, by the elements: the palace feeding the door is 旺, the same element 相,
 * the door feeding the palace 休, the door controlling the palace 囚 (门迫), the palace controlling the door 死.
 */
internal fun vitality(palace: Palace): Pair<Int, String> {
    val door = palace.door ?: return 50 to "无门"
    val p = palace.position.element
    return when {
        Elements.feeds(p, door.element) -> 90 to "旺"
        p == door.element -> 75 to "相"
        Elements.feeds(door.element, p) -> 55 to "休"
        Elements.controls(door.element, p) -> 35 to "囚（门迫）"
        else -> 20 to "死"
    }
}

internal fun doorTrapped(palace: Palace) = palace.door?.let { Elements.controls(it.element, palace.position.element) } ?: false

/** A palace's score for acting through it: its door's vitality, with an auspicious door, star and spirit adding. */
private fun palaceScore(palace: Palace): Int {
    var score = vitality(palace).first
    if (palace.door?.auspicious == true) score += 10
    if (palace.star.auspicious) score += 5
    if (palace.spirit?.fortune?.contains("吉") == true) score += 5
    if (palace.isKongWang) score -= 20
    return score.coerceIn(0, 100)
}

private fun level(score: Int) = when {
    score >= 80 -> "大吉"
    score >= 65 -> "吉"
    score >= 50 -> "平"
    else -> "凶"
}

/** The chart as the app's QimenCalcData: the nine palaces, the pillars and an analysis read off them. */
private fun calcData(chart: QimenChart): Map<String, Any?> {
    val palaces = chart.palaces
    val zhiFuPalace = palaces.firstOrNull { it.star == chart.zhiFu }
    val zhiShiPalace = palaces.firstOrNull { it.door == chart.zhiShi }
    val best = palaces.filter { it.door != null }.maxByOrNull { palaceScore(it) }
    val score = chart.auspiciousLevel * 10 + 5
    return linkedMapOf(
        "palaces" to palaces.map { p ->
            linkedMapOf(
                "position" to p.position.guaName, "tianPanStem" to p.tianPanStem, "diPanStem" to p.diPanStem,
                "door" to p.door?.chinese, "star" to p.star.chinese, "spirit" to p.spirit?.chinese,
                "element" to p.element.chinese, "kong" to p.isKongWang, "ma" to p.isMaXing, "rest" to p.rest
            )
        },
        "fourPillars" to chart.fourPillars,
        "basePattern" to chart.numericPattern,
        "yinYang" to chart.yinYang,
        "zhiFuStar" to chart.zhiFu.chinese,
        "zhiShiDoor" to chart.zhiShi.chinese,
        "xunKong" to chart.xunKong,
        "maXing" to chart.maXing,
        "auspiciousLevel" to chart.auspiciousLevel,
        "interpretation" to linkedMapOf(
            "chartLabel" to "${chart.yinYang}${chart.numericPattern}局",
            "yinYangDesc" to chart.yinYang,
            "pattern" to chart.numericPattern,
            "zhiFuZhiShi" to linkedMapOf(
                "zhiFuStar" to chart.zhiFu.chinese, "zhiFuStarDesc" to chart.zhiFu.shortDesc,
                "zhiFuFortune" to chart.zhiFu.fortune, "zhiFuPalace" to zhiFuPalace?.position?.guaName,
                "zhiShiDoor" to chart.zhiShi.shortDesc, "zhiShiDoorDesc" to chart.zhiShi.suitable,
                "zhiShiFortune" to chart.zhiShi.fortune, "zhiShiPalace" to zhiShiPalace?.position?.guaName
            ),
            "palaceAnalyses" to palaces.map { p ->
                val (vScore, vDesc) = vitality(p)
                linkedMapOf(
                    "palaceName" to p.position.guaName, "palaceIndex" to p.position.index,
                    "palaceElement" to p.position.element.chinese, "tianPanStem" to p.tianPanStem, "diPanStem" to p.diPanStem,
                    "door" to p.door?.shortDesc, "doorElement" to p.door?.element?.chinese,
                    "doorAuspicious" to p.door?.auspicious, "doorFortune" to p.door?.fortune,
                    "star" to p.star.chinese, "starElement" to p.star.element.chinese,
                    "starAuspicious" to p.star.auspicious, "starFortune" to p.star.fortune,
                    "spirit" to p.spirit?.chinese, "spiritFortune" to p.spirit?.fortune,
                    "kong" to p.isKongWang, "ma" to p.isMaXing,
                    "vitalityScore" to vScore, "vitalityDesc" to vDesc, "doorTrapped" to doorTrapped(p)
                )
            },
            "auspiciousSummary" to linkedMapOf(
                "auspiciousDoorCount" to palaces.count { it.door?.auspicious == true },
                "inauspiciousDoorCount" to palaces.count { it.door?.auspicious == false },
                "auspiciousDoors" to palaces.mapNotNull { p -> p.door?.takeIf { it.auspicious }?.shortDesc },
                "inauspiciousDoors" to palaces.mapNotNull { p -> p.door?.takeIf { !it.auspicious }?.shortDesc },
                "auspiciousStarCount" to palaces.count { it.star.auspicious },
                "inauspiciousStarCount" to palaces.count { !it.star.auspicious }
            ),
            "bestPalace" to best?.let { p ->
                linkedMapOf(
                    "palaceName" to p.position.guaName, "door" to p.door?.shortDesc, "star" to p.star.chinese,
                    "suggestion" to "宜向${DIRECTIONS[p.position.index]}，借${p.door?.shortDesc}行事", "score" to palaceScore(p)
                )
            },
            "overallVerdict" to linkedMapOf(
                "score" to score, "level" to level(score),
                "summary" to "${chart.yinYang}${chart.numericPattern}局，值符${chart.zhiFu.chinese}、值使${chart.zhiShi.shortDesc}" +
                    (best?.let { "，${it.position.guaName}宫${it.door?.shortDesc}最可用" } ?: "") + "。"
            )
        )
    )
}

/** A chart's time from the query: year, month, day, hour, minute (now by default). */
private fun StubCall.chartTime(): Pair<LocalDate, LocalTime> {
    val now = LocalDateTime.now()
    val date = runCatching {
        LocalDate.of(intParam("year", now.year), intParam("month", now.monthValue), intParam("day", now.dayOfMonth))
    }.getOrElse { throw StubError(400, "日期不正确") }
    val time = runCatching { LocalTime.of(intParam("hour", now.hour), intParam("minute", now.minute)) }
        .getOrElse { throw StubError(400, "时间不正确") }
    return date to time
}

/** The charts users saved, in memory. */
class SavedQimenCharts {
    val charts = mutableListOf<Map<String, Any?>>()
}

/** The qimen endpoints; only saving needs a login. */
object QimenArea : StubArea {
    override fun install(server: StubServer) {
        server.get("/qimen/calculate", auth = false) { call ->
            val (date, time) = call.chartTime()
            ok(calcData(QimenCalculator().calculate(date, time)))
        }

        server.get("/qimen/direction-guide", auth = false) { call ->
            val intent = INTENTS[call.query["intent"]] ?: throw StubError(400, "未知事项: ${call.query["intent"]}")
            val (date, time) = call.chartTime()
            val chart = QimenCalculator().calculate(date, time)
            val primary = chart.palaces.firstOrNull { it.door == intent.door }
            val secondary = chart.palaces.firstOrNull { it.door == intent.second }
            val avoid = chart.palaces.filter { it.door != null }.minByOrNull { palaceScore(it) }
            val branchIndex = (time.hour + 1) / 2 % 12
            val hourStart = (branchIndex * 2 + 23) % 24
            ok(
                linkedMapOf(
                    "intent" to call.query["intent"], "intentChinese" to intent.chinese,
                    "currentHourBranch" to HOURS[branchIndex].first, "timeRange" to "%02d:00-%02d:00".format(hourStart, (hourStart + 2) % 24),
                    "primaryDoorName" to intent.door.shortDesc, "primaryDoorPalace" to primary?.position?.guaName,
                    "primaryDoorDirection" to primary?.position?.index?.let { DIRECTIONS[it] },
                    "primaryDoorVitality" to primary?.let { vitality(it).first },
                    "primaryDoorVitalityDesc" to primary?.let { vitality(it).second },
                    "primaryDoorTrapped" to primary?.let { doorTrapped(it) },
                    "fortune" to primary?.let { level(palaceScore(it)) },
                    "suggestion" to (primary?.let {
                        "${intent.chinese}宜往${DIRECTIONS[it.position.index]}，${intent.door.shortDesc}落${it.position.guaName}宫，" +
                            "门${vitality(it).second}" + (if (it.isKongWang) "，逢空亡宜缓" else "") + "。"
                    } ?: "${intent.door.shortDesc}不在盘上，宜守不宜动。"),
                    "secondaryDoorName" to intent.second.shortDesc,
                    "secondaryDirection" to secondary?.position?.index?.let { DIRECTIONS[it] },
                    "secondaryReason" to secondary?.let { "${intent.second.shortDesc}落${it.position.guaName}宫，门${vitality(it).second}" },
                    "avoidDirection" to avoid?.position?.index?.let { DIRECTIONS[it] },
                    "avoidReason" to avoid?.let { "${it.door?.shortDesc}落${it.position.guaName}宫，门${vitality(it).second}" },
                    "yinYang" to chart.yinYang, "basePattern" to chart.numericPattern
                )
            )
        }

        server.post("/qimen/save") { call ->
            val account = server.account(call)
            val saved = server.state(SavedQimenCharts::class) { SavedQimenCharts() }
            val record = synchronized(saved) {
                val now = StubServer.now()
                val fields = listOf(
                    "question", "calculationDate", "yearPillar", "monthPillar", "dayPillar", "hourPillar", "yinYang",
                    "zhiFuStar", "zhiShiDoor"
                )
                linkedMapOf<String, Any?>("id" to saved.charts.size + 1, "userId" to account.id).apply {
                    fields.forEach { put(it, call.str(it) ?: if (it == "question") "" else call.required(it)) }
                    put("basePattern", call.body.get("basePattern")?.asInt ?: throw StubError(400, "缺少参数 basePattern"))
                    put("xunKong", call.str("xunKong"))
                    put("maXing", call.str("maXing"))
                    put("auspiciousLevel", call.body.get("auspiciousLevel")?.asInt ?: throw StubError(400, "缺少参数 auspiciousLevel"))
                    put("remark", call.str("remark"))
                    put("savedAt", now)
                    put("createdAt", now)
                }.also { saved.charts += it }
            }
            ok(record, "封存成功")
        }
    }
}
