/**
 * Stands in for the app's API server: the home card's Qimen "now" (GET /qimen/current-summary and
 * /qimen/action-recommendations). The chart of the hour asked (optional `date` and `hour`, else now) is laid out
 * with the app's own QimenCalculator; doors are weighed as QimenArea weighs them ([vitality], [doorTrapped]).
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.ChineseCalendar
import com.evvorio.app.calculation.QimenCalculator
import com.evvorio.app.domain.model.Palace
import com.evvorio.app.domain.model.QimenChart
import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

object QimenNowArea : StubArea {
    private val BRANCHES = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")

    override fun install(server: StubServer) {
        server.get("/qimen/current-summary", auth = false) { call ->
            val hour = Hour(call)
            val chart = hour.chart()
            val doors = chart.palaces.filter { it.door?.auspicious == true }.sortedByDescending { vitality(it).first }
            val best = doors.firstOrNull()
            ok(
                hour.header(chart) + linkedMapOf(
                    "yinYang" to chart.yinYang,
                    "basePattern" to chart.numericPattern,
                    "auspiciousDoors" to doors.map { p ->
                        val (score, desc) = vitality(p)
                        linkedMapOf(
                            "doorName" to p.door!!.shortDesc, "palaceName" to "${p.position.guaName}宫",
                            "direction" to DIRECTIONS[p.position.index], "suitable" to p.door!!.suitable,
                            "vitalityScore" to score, "vitalityDesc" to desc, "doorTrapped" to doorTrapped(p)
                        )
                    },
                    "bestSuggestion" to best?.let {
                        "${hour.branch}时宜往${DIRECTIONS[it.position.index]}方（${it.position.guaName}宫${it.door!!.shortDesc}）：${it.door!!.suitable}"
                    }
                )
            )
        }
        server.get("/qimen/action-recommendations", auth = false) { call ->
            val hour = Hour(call)
            val chart = hour.chart()
            val withDoor = chart.palaces.filter { it.door != null }.sortedByDescending { vitality(it).first }
            ok(
                hour.header(chart) + linkedMapOf(
                    "recommendations" to withDoor.filter { it.door!!.auspicious }.map { action(it, it.door!!.suitable) },
                    "warnings" to withDoor.filter { !it.door!!.auspicious }.reversed().map { action(it, it.door!!.avoid) }
                )
            )
        }
    }

    /** The hour a request asks about: `date` (yyyy-MM-dd) and `hour` (0–23) when given, else now. */
    private class Hour(call: StubCall) {
        val at: LocalDateTime = run {
            val now = LocalDateTime.now()
            val date = call.query["date"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw StubError(400, "date 格式应为 yyyy-MM-dd") }
            val hour = call.intParam("hour", now.hour).also { if (it !in 0..23) throw StubError(400, "hour 应在 0–23") }
            LocalDateTime.of(date ?: now.toLocalDate(), LocalTime.of(hour, 0))
        }
        val index = ChineseCalendar.getTimePeriodIndex(at.hour)
        val branch = BRANCHES[index]

        fun chart(): QimenChart = QimenCalculator().calculate(at.toLocalDate(), at.toLocalTime())

        /** The fields both endpoints share: the 时辰, its clock range, the chart's level and the next change. */
        fun header(chart: QimenChart): Map<String, Any?> {
            val start = (index * 2 + 23) % 24
            return linkedMapOf(
                "currentHourBranch" to branch,
                "timeRange" to "%02d:00-%02d:00".format(start, (start + 2) % 24),
                "auspiciousLevel" to chart.auspiciousLevel,
                "nextHourChange" to "%02d:00 入${BRANCHES[(index + 1) % 12]}时换局".format((start + 2) % 24)
            )
        }
    }

    private fun action(p: Palace, text: String): Map<String, Any?> {
        val (score, desc) = vitality(p)
        return linkedMapOf(
            "doorName" to p.door!!.shortDesc, "palaceName" to "${p.position.guaName}宫",
            "direction" to DIRECTIONS[p.position.index], "actionText" to text, "vitalityScore" to score,
            "vitalityDesc" to desc, "fortune" to p.door!!.fortune, "doorTrapped" to doorTrapped(p),
            "kong" to p.isKongWang, "ma" to p.isMaXing,
            "annotation" to listOfNotNull("空亡".takeIf { p.isKongWang }, "马星".takeIf { p.isMaXing }, "门迫".takeIf { doorTrapped(p) })
                .joinToString("、").ifEmpty { null }
        )
    }
}
