/**
 * Stands in for the app's API server: date selection (/date-selection/calendar, personal, personal/range,
 * zodiac-clash, cesarean, report). Days are judged with the app's own calendar engine (jianchu, the 28 mansions,
 * the sexagenary day) plus the 黄道/黑道 day gods and branch clashes; the report is a small PDF built from them.
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.calculation.ChineseCalendar
import com.evvorio.app.calculation.ZeriCalculator
import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.StemType
import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit

/** One day as the almanac judges it. */
class AlmanacDay(val date: LocalDate) {
    val zeri = ZeriCalculator().calculate(date)
    val stem: StemType = StemType.entries[ChineseCalendar.getDayStemIndex(date.year, date.monthValue, date.dayOfMonth)]
    val branch: BranchType =
        BranchType.entries[ChineseCalendar.getDayBranchIndex(date.year, date.monthValue, date.dayOfMonth)]
    private val monthBranch = ChineseCalendar.getMonthBranchBySolarTerm(date.year, date.monthValue, date.dayOfMonth)

    /** The day god of the 黄道/黑道 cycle: 青龙 starts on 子 in 寅/申 months, 寅 in 卯/酉 months, and so on. */
    val dayGodIndex = Math.floorMod(branch.index - Math.floorMod(monthBranch - 2, 6) * 2, 12)
    val dayGod: String get() = DAY_GODS[dayGodIndex]
    val huangDao: Boolean get() = dayGodIndex in HUANG_DAO
    val huangDaoType: String get() = if (huangDao) "黄道" else "黑道"
    val stemBranch: String get() = stem.chinese + branch.chinese
    val lunar: String get() = ChineseCalendar.gregorianToLunar(date).toString()
    val auspicious: Boolean get() = huangDao && zeri.jianchuGod.isAuspicious
    val taboo: Boolean get() = !huangDao && !zeri.jianchuGod.isAuspicious && !zeri.xiuConstellation.isAuspicious

    companion object {
        val DAY_GODS = listOf("青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陈")
        val HUANG_DAO = setOf(0, 1, 4, 5, 7, 10)
    }
}

/** Branch relations: 六冲, 六合, 六害 and 三刑. */
object Branches {
    fun clash(a: BranchType, b: BranchType) = Math.floorMod(a.index - b.index, 12) == 6
    fun combine(a: BranchType, b: BranchType) = (a.index + b.index) % 12 == 1
    fun harm(a: BranchType, b: BranchType) = (a.index + b.index) % 12 == 7
    fun punish(a: BranchType, b: BranchType): Boolean {
        val groups = listOf(setOf(2, 5, 8), setOf(1, 10, 7), setOf(0, 3))
        if (a == b) return a.index in setOf(4, 6, 9, 11)
        return groups.any { a.index in it && b.index in it }
    }
}

/** Element relations, as 生 (a feeds b) and 克 (a controls b). */
object Elements {
    private val order = listOf(Element.WOOD, Element.FIRE, Element.EARTH, Element.METAL, Element.WATER)
    fun feeds(a: Element, b: Element) = order[(order.indexOf(a) + 1) % 5] == b
    fun controls(a: Element, b: Element) = order[(order.indexOf(a) + 2) % 5] == b
}

/** The 十二时辰 with their clock ranges; index 0 is 子 (23–01). */
val HOURS = listOf(
    "子" to "23:00-01:00", "丑" to "01:00-03:00", "寅" to "03:00-05:00", "卯" to "05:00-07:00",
    "辰" to "07:00-09:00", "巳" to "09:00-11:00", "午" to "11:00-13:00", "未" to "13:00-15:00",
    "申" to "15:00-17:00", "酉" to "17:00-19:00", "戌" to "19:00-21:00", "亥" to "21:00-23:00"
)

fun StubCall.date(name: String): LocalDate = try {
    LocalDate.parse(required(name))
} catch (e: DateTimeParseException) {
    throw StubError(400, "日期格式不正确: $name")
}

fun StubCall.time(name: String): LocalTime = try {
    LocalTime.parse(required(name))
} catch (e: DateTimeParseException) {
    throw StubError(400, "时间格式不正确: $name")
}

/** A start..end range checked as the app's DateRangeValidator does: in order and at most [maxDays] long. */
fun checkRange(start: LocalDate, end: LocalDate, maxDays: Int): List<LocalDate> {
    if (start.isAfter(end)) throw StubError(400, "开始日期不能晚于结束日期")
    val days = ChronoUnit.DAYS.between(start, end)
    if (days > maxDays) throw StubError(400, "日期范围不能超过${maxDays}天")
    return (0..days).map { start.plusDays(it) }
}

/** How a day sits with one person's chart: scores and the advice they give. */
class PersonalJudgement(day: AlmanacDay, birthDate: LocalDate, birthTime: LocalTime, gender: Gender) {
    val chart = BaziCalculator().calculate(birthDate, birthTime, gender)
    val dayMaster = chart.dayMaster
    val dateElement = day.stem.element
    val relation = when {
        dateElement == dayMaster.element -> "比和"
        Elements.feeds(dateElement, dayMaster.element) -> "生我"
        Elements.feeds(dayMaster.element, dateElement) -> "我生"
        Elements.controls(dayMaster.element, dateElement) -> "我克"
        else -> "克我"
    }
    val wuXingScore = when (relation) { "生我" -> 15; "比和" -> 10; "我克" -> 5; "我生" -> 0; else -> -10 }
    private val birthDay = chart.dayPillar.branch.type
    val harmony = Branches.combine(day.branch, birthDay)
    val clash = Branches.clash(day.branch, birthDay)
    val harmonyScore = if (harmony) 10 else 0
    val clashScore = if (clash) -20 else 0
    val jianChuScore = if (day.zeri.jianchuGod.isAuspicious) 10 else -10
    val huangDaoScore = if (day.huangDao) 10 else -5
    val score = (50 + wuXingScore + harmonyScore + clashScore + jianChuScore + huangDaoScore).coerceIn(0, 100)
    val auspicious = score >= 60
    val advice = buildString {
        append("${day.stemBranch}日，日主${dayMaster.type.chinese}${dayMaster.element.chinese}，当日五行${relation}")
        if (harmony) append("，日支与命局日支相合")
        if (clash) append("，日支冲命局日支，宜慎")
        append("。${day.zeri.jianchuGod.chinese}日、${day.huangDaoType}，综合${score}分，")
        append(if (auspicious) "可用。" else "宜另择。")
    }
}

private fun gender(value: String?) = if (value.equals("FEMALE", true) || value == "女") Gender.FEMALE else Gender.MALE

/** The date-selection endpoints; all answer without login. */
object DateSelectionArea : StubArea {
    override fun install(server: StubServer) {
        server.get("/date-selection/calendar", auth = false) { call ->
            val year = call.intParam("year", LocalDate.now().year)
            val month = call.intParam("month", LocalDate.now().monthValue)
            if (month !in 1..12) throw StubError(400, "月份不正确")
            val first = LocalDate.of(year, month, 1)
            val entries = (0 until first.lengthOfMonth()).map { AlmanacDay(first.plusDays(it.toLong())) }.map { d ->
                linkedMapOf(
                    "date" to d.date.toString(), "lunarDate" to d.lunar, "auspicious" to d.auspicious,
                    "level" to ZeriCalculator().getFortuneLevel(d.zeri), "jianChuStar" to d.zeri.jianchuGod.chinese,
                    "huangDaoType" to d.huangDaoType, "keySpirits" to listOf(d.dayGod, d.zeri.xiuConstellation.chinese + "宿"),
                    "isTaboo" to d.taboo
                )
            }
            ok(linkedMapOf("year" to year, "month" to month, "entries" to entries))
        }

        server.post("/date-selection/personal", auth = false) { call ->
            val day = AlmanacDay(call.date("targetDate"))
            val judged = PersonalJudgement(day, call.date("birthDate"), call.time("birthTime"), gender(call.str("gender")))
            val activity = call.str("activity")
            val chart = judged.chart
            val pillars = listOf(chart.yearPillar, chart.monthPillar, chart.dayPillar, chart.hourPillar)
            val suitable = ZeriCalculator().getSuitableActivities(day.zeri)
            ok(
                linkedMapOf(
                    "baseResult" to linkedMapOf(
                        "targetDate" to day.date.toString(), "lunarDate" to day.lunar, "dayStemBranch" to day.stemBranch,
                        "jianChuStar" to day.zeri.jianchuGod.chinese, "huangDaoType" to day.huangDaoType,
                        "isAuspicious" to day.auspicious,
                        "shenShaList" to listOf(
                            linkedMapOf(
                                "category" to "值日神", "name" to day.dayGod, "auspicious" to day.huangDao,
                                "description" to "${day.dayGod}值日，${day.huangDaoType}", "influence" to null
                            )
                        ),
                        "activities" to listOfNotNull(activity).map { a ->
                            val ok = suitable.any { a.contains(it) || it.contains(a) } || day.auspicious
                            linkedMapOf(
                                "activity" to a, "suitable" to ok,
                                "reason" to "${day.zeri.jianchuGod.chinese}日宜${day.zeri.jianchuGod.suitable}",
                                "score" to if (ok) judged.score else judged.score / 2
                            )
                        },
                        "overallAdvice" to day.zeri.summary
                    ),
                    "personalResult" to linkedMapOf(
                        "dayMaster" to chart.dayMaster.type.chinese,
                        "dayMasterElement" to chart.dayMaster.element.chinese,
                        "fourPillars" to pillars.map { it.stem.type.chinese + it.branch.type.chinese },
                        "fourPillarElements" to pillars.map { it.stem.element.chinese + it.branch.element.chinese },
                        "targetDate" to day.date.toString(), "dateStemBranch" to day.stemBranch,
                        "dateElement" to judged.dateElement.chinese,
                        "wuXingRelation" to linkedMapOf(
                            "relationshipType" to judged.relation,
                            "description" to "当日天干${judged.dateElement.chinese}与日主${chart.dayMaster.element.chinese}：${judged.relation}"
                        ),
                        "wuXingScore" to judged.wuXingScore,
                        "harmonyScore" to judged.harmonyScore, "clashScore" to judged.clashScore,
                        "jianChuStar" to day.zeri.jianchuGod.chinese, "jianChuScore" to judged.jianChuScore,
                        "jianChuDescription" to day.zeri.jianchuGod.description,
                        "huangDaoType" to day.huangDaoType, "huangDaoScore" to judged.huangDaoScore,
                        "huangDaoDescription" to "${day.dayGod}值日",
                        "personalScore" to judged.score, "personalAuspicious" to judged.auspicious,
                        "personalAdvice" to judged.advice
                    ),
                    "saved" to false,
                    "recordId" to null
                )
            )
        }

        server.post("/date-selection/personal/range", auth = false) { call ->
            val days = checkRange(call.date("startDate"), call.date("endDate"), 90)
            val birthDate = call.date("birthDate")
            val birthTime = call.time("birthTime")
            val gender = gender(call.str("gender"))
            val judged = days.map { AlmanacDay(it) }.map { it to PersonalJudgement(it, birthDate, birthTime, gender) }
            ok(
                judged.filter { it.second.auspicious }.sortedByDescending { it.second.score }.take(10).map { (d, j) ->
                    linkedMapOf(
                        "targetDate" to d.date.toString(), "dateStemBranch" to d.stemBranch,
                        "jianChuStar" to d.zeri.jianchuGod.chinese, "huangDaoType" to d.huangDaoType,
                        "personalScore" to j.score, "personalAuspicious" to j.auspicious, "personalAdvice" to j.advice
                    )
                }
            )
        }

        server.post("/date-selection/zodiac-clash", auth = false) { call ->
            val year = call.body.get("year")?.asInt ?: throw StubError(400, "缺少参数 year")
            val zodiac = call.required("zodiac")
            val own = BranchType.entries.find { it.zodiac == zodiac } ?: throw StubError(400, "未知生肖: $zodiac")
            val days = (0 until LocalDate.of(year, 1, 1).lengthOfYear()).map { AlmanacDay(LocalDate.of(year, 1, 1).plusDays(it.toLong())) }
            fun entry(d: AlmanacDay, type: String, severity: String) = linkedMapOf(
                "date" to d.date.toString(), "lunarDate" to d.lunar, "dayStemBranch" to d.stemBranch, "clashType" to type,
                "description" to "${d.branch.chinese}日${type}属${zodiac}（${own.chinese}）", "severity" to severity
            )
            val clash = days.filter { Branches.clash(it.branch, own) }.map { entry(it, "冲", "高") }
            val harm = days.filter { Branches.harm(it.branch, own) }.map { entry(it, "害", "中") }
            val punish = days.filter { Branches.punish(it.branch, own) }.map { entry(it, "刑", "中") }
            ok(
                linkedMapOf(
                    "clashDays" to clash, "harmDays" to harm, "punishDays" to punish,
                    "totalClashDays" to clash.size, "totalHarmDays" to harm.size, "totalPunishDays" to punish.size,
                    "summary" to "${year}年属${zodiac}者：冲日${clash.size}天、害日${harm.size}天、刑日${punish.size}天，遇之宜避大事。"
                )
            )
        }

        server.post("/date-selection/cesarean", auth = false) { call ->
            val days = checkRange(call.date("startDate"), call.date("endDate"), 30)
            val motherDay = BaziCalculator().calculate(call.date("motherBirthDate"), call.time("motherBirthTime")).dayPillar.branch.type
            val baby = gender(call.str("babyGender")?.uppercase())
            // Daytime hours only: 辰 (07–09) to 申 (15–17).
            val options = days.flatMap { date -> (4..8).map { date to it } }.map { (date, hourIndex) ->
                val day = AlmanacDay(date)
                val chart = BaziCalculator().calculate(date, LocalTime.of(hourIndex * 2, 0), baby)
                val dm = chart.dayMaster
                val balance = chart.fiveElements
                val support = balance.elementCount(dm.element) +
                    Element.entries.filter { Elements.feeds(it, dm.element) }.sumOf { balance.elementCount(it) }
                val strength = support * 100 / balance.getTotal().coerceAtLeast(1)
                val useful = Element.entries.first {
                    if (strength >= 50) Elements.controls(it, dm.element) else Elements.feeds(it, dm.element)
                }
                val harmful = Element.entries.first {
                    if (strength >= 50) Elements.feeds(it, dm.element) else Elements.controls(it, dm.element)
                }
                val balanced = 100 - Math.abs(strength - 50) * 2
                val clashMother = Branches.clash(day.branch, motherDay)
                val score = (balanced / 2 + (if (day.auspicious) 25 else 10) + (if (clashMother) -20 else 15)).coerceIn(0, 100)
                linkedMapOf<String, Any?>(
                    "date" to date.toString(), "hourIndex" to hourIndex, "hourChinese" to HOURS[hourIndex].first,
                    "hourTimeRange" to HOURS[hourIndex].second, "babyDayStemBranch" to day.stemBranch,
                    "dayMaster" to dm.type.chinese, "dayMasterElement" to dm.element.chinese,
                    "strengthAnalysis" to if (strength >= 50) "日主偏旺" else "日主偏弱", "strengthScore" to strength,
                    "usefulGod" to useful.chinese, "harmfulGod" to harmful.chinese, "baseAuspicious" to day.auspicious,
                    "overallScore" to score,
                    "advice" to (if (clashMother) "日支冲母亲日支，" else "") + "${day.zeri.jianchuGod.chinese}日、${day.huangDaoType}"
                )
            }
            val best = options.sortedByDescending { it["overallScore"] as Int }.take(5)
            best.forEachIndexed { i, o -> o["ranking"] = i + 1 }
            ok(
                linkedMapOf(
                    "bestOptions" to best, "totalAnalyzed" to options.size,
                    "analysisNote" to "共比较${days.size}天的${options.size}个日间时辰，择五行均衡、不冲母亲日支者。"
                )
            )
        }

        server.post("/date-selection/report", auth = false) { call ->
            val day = AlmanacDay(call.date("targetDate"))
            val lines = mutableListOf(
                "Date selection report",
                "Date: ${day.date} (${day.date.dayOfWeek})",
                "Day: ${day.stem.name} ${day.branch.name}",
                "Jianchu: ${day.zeri.jianchuGod.name}, ${if (day.zeri.jianchuGod.isAuspicious) "auspicious" else "inauspicious"}",
                "Mansion: ${day.zeri.xiuConstellation.pinyin}, ${if (day.zeri.xiuConstellation.isAuspicious) "auspicious" else "inauspicious"}",
                "Day god: ${if (day.huangDao) "yellow path" else "black path"} (${day.dayGodIndex + 1} of 12)"
            )
            val birth = call.str("birthDate")
            if (call.body.get("includePersonal")?.asBoolean == true && birth != null) {
                val judged = PersonalJudgement(day, LocalDate.parse(birth), call.str("birthTime")?.let { LocalTime.parse(it) } ?: LocalTime.NOON, gender(call.str("gender")))
                lines += "Personal score: ${judged.score}"
            }
            StubReply(200, pdf(lines), "application/pdf")
        }
    }
}

/** A one-page PDF (Helvetica, ASCII) with one line of text per entry of [lines]. */
fun pdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, l ->
        val safe = l.filter { it.code in 32..126 }.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
        "BT /F1 ${if (i == 0) 18 else 12} Tf 72 ${760 - i * 24} Td ($safe) Tj ET"
    }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length ${text.toByteArray().size} >>\nstream\n$text\nendstream",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body ->
        val at = out.length
        out.append("${i + 1} 0 obj\n$body\nendobj\n")
        at
    }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.US_ASCII)
}
