/** Stands in for the app's API server: the karma (good deeds) records, challenge, vows and reviews of /karma. */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import kotlin.math.abs

/** One deed of the catalogue: good deeds have positive points, faults negative. */
data class KarmaDeed(
    val actionType: String,
    val name: String,
    val description: String,
    val points: Int,
    val group: String
) {
    val good: Boolean get() = points > 0

    /** As the app's KarmaActionItem. */
    fun item() = linkedMapOf("actionType" to actionType, "name" to name, "description" to description, "points" to points)
}

/** A recorded deed; [points] includes the challenge bonus [bonus]. */
class KarmaEntry(
    val id: Long,
    val userId: Long,
    val deed: KarmaDeed,
    val points: Int,
    val bonus: Int,
    val date: LocalDate,
    val description: String?,
    val createdAt: String
)

/** A vow; its progress is counted from the records between [startDate] and [endDate]. */
class KarmaVowEntry(
    val id: Long,
    val userId: Long,
    val vowType: String,
    val title: String,
    val description: String?,
    val targetValue: Int,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val targetActionType: String?,
    val createdAt: String
) {
    var cancelled = false
}

/** Every user's karma records, vows and weekly reflections, in memory. */
class KarmaBook {
    val entries = mutableListOf<KarmaEntry>()
    val vows = mutableListOf<KarmaVowEntry>()
    val reflections = HashMap<Pair<Long, LocalDate>, String>()
    var nextId = 1L

    fun of(userId: Long): List<KarmaEntry> = entries.filter { it.userId == userId }
}

/** The karma book of [StubServer]. */
val StubServer.karma: KarmaBook get() = state(KarmaBook::class) { KarmaBook() }

/** The /karma endpoints: each figure is computed from the user's records. */
object KarmaArea : StubArea {
    private const val CHALLENGE_BONUS = 5

    /** The catalogue of deeds, grouped as the app lists them. */
    val DEEDS = listOf(
        KarmaDeed("HELP_OTHERS", "助人为乐", "主动帮助有需要的人", 5, "日常善行"),
        KarmaDeed("KIND_WORDS", "口吐善言", "说鼓励、宽慰他人的话", 2, "日常善行"),
        KarmaDeed("GIVE_WAY", "礼让他人", "让座、让路、排队谦让", 3, "日常善行"),
        KarmaDeed("DONATE", "捐资助困", "向困难者或公益捐助", 10, "布施功德"),
        KarmaDeed("PROTECT_LIFE", "护生放生", "爱护生灵，救助动物", 8, "布施功德"),
        KarmaDeed("READ_CLASSICS", "诵读经典", "读经典或善书半小时", 3, "修身养性"),
        KarmaDeed("FILIAL", "孝敬父母", "陪伴、问候或照顾父母", 6, "修身养性"),
        KarmaDeed("LIE", "妄语欺人", "说谎或欺骗他人", -3, "口业"),
        KarmaDeed("HARSH_SPEECH", "恶口伤人", "说刻薄、伤人的话", -3, "口业"),
        KarmaDeed("GOSSIP", "搬弄是非", "背后议论，挑拨离间", -2, "口业"),
        KarmaDeed("ANGER", "嗔怒发火", "对人发脾气", -4, "身意业"),
        KarmaDeed("WASTE", "暴殄天物", "浪费粮食或财物", -2, "身意业"),
        KarmaDeed("HARM_LIFE", "杀生害命", "无故伤害生灵", -8, "身意业")
    )
    private val GOOD = DEEDS.filter { it.good }

    /** Net score thresholds of the levels, with their titles and descriptions. */
    private val LEVELS = listOf(
        Triple(Int.MIN_VALUE, "初发心", "善念初起，贵在坚持"),
        Triple(20, "小善人", "日行小善，渐成习惯"),
        Triple(60, "积善之家", "积善成德，福泽渐厚"),
        Triple(150, "厚德载物", "德行深厚，能容能载"),
        Triple(300, "善满乾坤", "善行圆满，福慧双修")
    )

    /** Badge, name, description, condition and threshold. */
    private val BADGES = listOf(
        listOf("FIRST_GOOD", "初行善", "第一次记录善行", "GOOD_COUNT", 1),
        listOf("GOOD_10", "十善", "累计记录十件善行", "GOOD_COUNT", 10),
        listOf("STREAK_3", "三日不辍", "连续三天行善", "STREAK", 3),
        listOf("STREAK_7", "七日精进", "连续七天行善", "STREAK", 7),
        listOf("POINTS_100", "功德百分", "善行功德分累计达到 100", "GOOD_POINTS", 100)
    )

    private val VOW_TYPES = setOf("good_days", "good_count", "points", "specific_action")

    override fun install(server: StubServer) {
        server.get("/karma/actions", auth = false) { _ ->
            fun groups(good: Boolean) = DEEDS.filter { it.good == good }.groupBy { it.group }
                .map { (name, deeds) -> linkedMapOf("groupName" to name, "actions" to deeds.map { it.item() }) }
            ok(linkedMapOf("goodActions" to groups(true), "evilActions" to groups(false)))
        }
        server.post("/karma/record") { call ->
            val user = server.account(call).id
            val deed = deed(call.required("actionType"))
            val date = call.str("recordDate")?.let { date(it) } ?: LocalDate.now()
            if (date.isAfter(LocalDate.now())) throw StubError(400, "不能记录未来的日期")
            synchronized(server.karma) {
                val book = server.karma
                val mine = book.of(user)
                val sameDay = mine.filter { it.date == date }
                if (sameDay.any { it.deed.actionType == deed.actionType }) throw StubError(409, "今日已记录「${deed.name}」")
                val options = challengeOptions(user, date).map { it.actionType }
                val bonus = if (deed.actionType in options && sameDay.none { it.deed.actionType in options }) CHALLENGE_BONUS else 0
                val levelBefore = level(mine.sumOf { it.points })
                val entry = KarmaEntry(
                    book.nextId++, user, deed, deed.points + bonus, bonus, date, call.str("description"), StubServer.now()
                )
                book.entries += entry
                val levelAfter = level(mine.sumOf { it.points } + entry.points)
                val antidotes = if (deed.good) null else GOOD.filter { it.points >= -deed.points }
                    .ifEmpty { GOOD.sortedByDescending { it.points } }.take(3).map {
                        linkedMapOf(
                            "actionType" to it.actionType, "actionName" to it.name, "description" to it.description,
                            "points" to it.points, "reason" to "以「${it.name}」化解「${deed.name}」之过"
                        )
                    }
                ok(
                    record(entry) + mapOf(
                        "levelUpMessage" to (if (levelAfter.first > levelBefore.first) "境界提升：${levelAfter.second}" else null),
                        "antidoteSuggestions" to antidotes
                    )
                )
            }
        }
        server.get("/karma/daily") { call ->
            val user = server.account(call).id
            val date = call.query["date"]?.let { date(it) } ?: LocalDate.now()
            synchronized(server.karma) { ok(newestFirst(server.karma.of(user).filter { it.date == date }).map { record(it) }) }
        }
        server.delete("/karma/record/{id}") { call ->
            val user = server.account(call).id
            synchronized(server.karma) {
                val id = call.pathParams["id"]?.toLongOrNull()
                if (!server.karma.entries.removeIf { it.id == id && it.userId == user }) throw StubError(404, "记录不存在")
            }
            ok(null, "撤销成功")
        }
        server.get("/karma/weekly") { call ->
            val user = server.account(call).id
            val today = LocalDate.now()
            synchronized(server.karma) { ok(dailyScores(server.karma.of(user), today.minusDays(6), today)) }
        }
        server.get("/karma/summary") { call ->
            val user = server.account(call).id
            synchronized(server.karma) { ok(summary(user, server.karma.of(user))) }
        }
        server.get("/karma/daily-challenge") { call ->
            val user = server.account(call).id
            synchronized(server.karma) { ok(challenge(user, server.karma.of(user), LocalDate.now())) }
        }
        server.get("/karma/calendar") { call ->
            val user = server.account(call).id
            val year = call.intParam("year", LocalDate.now().year)
            val month = call.intParam("month", LocalDate.now().monthValue)
            if (month !in 1..12) throw StubError(400, "月份不正确")
            val ym = YearMonth.of(year, month)
            synchronized(server.karma) {
                val mine = server.karma.of(user)
                val cells = (1..ym.lengthOfMonth()).map { day ->
                    val date = ym.atDay(day)
                    val onDay = mine.filter { it.date == date }
                    val net = onDay.sumOf { it.points }
                    linkedMapOf(
                        "date" to date.toString(), "netScore" to net,
                        "goodCount" to onDay.count { it.deed.good }, "evilCount" to onDay.count { !it.deed.good },
                        "level" to when {
                            onDay.isEmpty() -> 0
                            net <= 0 -> 1
                            net <= 5 -> 2
                            net <= 10 -> 3
                            else -> 4
                        }
                    )
                }
                ok(linkedMapOf("year" to year, "month" to month, "cells" to cells))
            }
        }
        server.get("/karma/vows") { call ->
            val user = server.account(call).id
            val status = call.query["status"]
            synchronized(server.karma) {
                val mine = server.karma.of(user)
                ok(server.karma.vows.filter { it.userId == user }.asReversed().map { vow(it, mine) }
                    .filter { status == null || it["status"] == status })
            }
        }
        server.post("/karma/vow") { call ->
            val user = server.account(call).id
            val vowType = call.required("vowType")
            if (vowType !in VOW_TYPES) throw StubError(400, "不支持的发愿类型")
            val target = call.body.get("targetValue")?.takeUnless { it.isJsonNull }?.asInt ?: 0
            if (target <= 0) throw StubError(400, "目标值须大于 0")
            val endDate = date(call.required("endDate"))
            if (endDate.isBefore(LocalDate.now())) throw StubError(400, "截止日期已过")
            val action = call.str("targetActionType")?.let { deed(it) }
            if (vowType == "specific_action" && action == null) throw StubError(400, "专项发愿须指定善行")
            synchronized(server.karma) {
                val book = server.karma
                val entry = KarmaVowEntry(
                    book.nextId++, user, vowType, call.required("title"), call.str("description"), target,
                    LocalDate.now(), endDate, action?.actionType, StubServer.now()
                )
                book.vows += entry
                ok(vow(entry, book.of(user)), "发愿成功")
            }
        }
        server.delete("/karma/vow/{id}") { call ->
            val user = server.account(call).id
            synchronized(server.karma) {
                val id = call.pathParams["id"]?.toLongOrNull()
                val vow = server.karma.vows.firstOrNull { it.id == id && it.userId == user && !it.cancelled }
                    ?: throw StubError(404, "发愿不存在")
                vow.cancelled = true
            }
            ok(null, "已取消")
        }
        server.get("/karma/weekly-review") { call ->
            val user = server.account(call).id
            val weekStart = monday(call.query["weekStart"]?.let { date(it) } ?: LocalDate.now())
            synchronized(server.karma) { ok(weeklyReview(server, user, weekStart)) }
        }
        server.post("/karma/reflection") { call ->
            val user = server.account(call).id
            val text = call.required("reflection")
            val weekStart = monday(call.str("weekStart")?.let { date(it) } ?: LocalDate.now())
            synchronized(server.karma) {
                server.karma.reflections[user to weekStart] = text
                ok(weeklyReview(server, user, weekStart), "感悟已保存")
            }
        }
        server.get("/karma/monthly") { call ->
            val user = server.account(call).id
            val month = call.query["month"]?.let {
                try { YearMonth.parse(it) } catch (e: DateTimeParseException) { throw StubError(400, "月份格式应为 yyyy-MM") }
            } ?: YearMonth.now()
            synchronized(server.karma) { ok(monthlyReport(user, server.karma.of(user), month)) }
        }
        server.get("/karma/history") { call ->
            val user = server.account(call).id
            val page = call.intParam("page", 0)
            val size = call.intParam("size", 20)
            if (page < 0 || size !in 1..100) throw StubError(400, "分页参数不正确")
            synchronized(server.karma) {
                val all = newestFirst(server.karma.of(user))
                val totalPages = (all.size + size - 1) / size
                ok(
                    linkedMapOf(
                        "content" to all.drop(page * size).take(size).map { record(it) },
                        "totalPages" to totalPages, "totalElements" to all.size,
                        "last" to (page >= totalPages - 1), "number" to page, "size" to size
                    )
                )
            }
        }
    }

    private fun deed(actionType: String) =
        DEEDS.firstOrNull { it.actionType == actionType } ?: throw StubError(400, "未知的行为类型 $actionType")

    private fun date(text: String): LocalDate =
        try { LocalDate.parse(text) } catch (e: DateTimeParseException) { throw StubError(400, "日期格式应为 yyyy-MM-dd") }

    private fun monday(date: LocalDate): LocalDate = date.minusDays((date.dayOfWeek.value - DayOfWeek.MONDAY.value).toLong())

    private fun newestFirst(entries: List<KarmaEntry>) =
        entries.sortedWith(compareByDescending<KarmaEntry> { it.date }.thenByDescending { it.id })

    /** As the app's KarmaRecord. */
    private fun record(e: KarmaEntry): Map<String, Any?> = linkedMapOf(
        "id" to e.id, "categoryName" to (if (e.deed.good) "GOOD" else "EVIL"), "actionType" to e.deed.actionType,
        "actionTypeName" to e.deed.name, "actionTypeDescription" to e.deed.description, "subCategory" to e.deed.group,
        "points" to e.points, "description" to e.description, "recordDate" to e.date.toString(), "createdAt" to e.createdAt,
        "challengeBonusEarned" to e.bonus
    )

    /** The level index and title of [net]. */
    private fun level(net: Int): Pair<Int, String> = LEVELS.indexOfLast { net >= it.first }.let { it to LEVELS[it].second }

    /** The days with a good deed, and the current and longest runs of consecutive ones. */
    private fun streaks(entries: List<KarmaEntry>): Pair<Int, Int> {
        val days = entries.filter { it.deed.good }.map { it.date }.toSortedSet()
        var longest = 0
        var run = 0
        var previous: LocalDate? = null
        for (day in days) {
            run = if (previous != null && previous.plusDays(1) == day) run + 1 else 1
            longest = maxOf(longest, run)
            previous = day
        }
        var current = 0
        var day = LocalDate.now().let { if (it in days) it else it.minusDays(1) }
        while (day in days) {
            current++
            day = day.minusDays(1)
        }
        return current to longest
    }

    /** The day's challenge of [user]: a good deed picked by the date and user, and the next two as alternatives. */
    private fun challengeOptions(user: Long, date: LocalDate): List<KarmaDeed> {
        val first = Math.floorMod(date.toEpochDay() * 31 + user, GOOD.size.toLong()).toInt()
        return (0..2).map { GOOD[(first + it) % GOOD.size] }
    }

    private fun challenge(user: Long, entries: List<KarmaEntry>, date: LocalDate): Map<String, Any?> {
        val options = challengeOptions(user, date)
        val deed = options.first()
        return linkedMapOf(
            "challengeDate" to date.toString(), "recommendedAction" to deed.actionType, "actionName" to deed.name,
            "actionDescription" to deed.description, "basePoints" to deed.points, "bonusPoints" to CHALLENGE_BONUS,
            "reason" to "${date.monthValue}月${date.dayOfMonth}日宜行「${deed.name}」",
            "completed" to entries.any { it.date == date && it.deed in options },
            "alternativeActions" to options.drop(1).map { it.item() }
        )
    }

    private fun summary(user: Long, entries: List<KarmaEntry>): Map<String, Any?> {
        val today = LocalDate.now()
        val todays = entries.filter { it.date == today }
        val net = entries.sumOf { it.points }
        val goodPoints = entries.filter { it.points > 0 }.sumOf { it.points }
        val (current, longest) = streaks(entries)
        val (rank, title) = level(net)
        val next = LEVELS.getOrNull(rank + 1)
        val floor = if (rank == 0) 0 else LEVELS[rank].first
        val badges = BADGES.map { b ->
            val value = when (b[3]) {
                "GOOD_COUNT" -> entries.count { it.deed.good }
                "STREAK" -> longest
                else -> goodPoints
            }
            linkedMapOf(
                "badge" to b[0], "name" to b[1], "description" to b[2], "earned" to (value >= b[4] as Int),
                "conditionType" to b[3], "threshold" to b[4], "currentValue" to value
            )
        }
        return linkedMapOf(
            "userId" to user, "netScore" to net, "totalGoodPoints" to goodPoints,
            "totalEvilPoints" to -entries.filter { it.points < 0 }.sumOf { it.points },
            "todayGoodPoints" to todays.filter { it.points > 0 }.sumOf { it.points },
            "todayEvilPoints" to -todays.filter { it.points < 0 }.sumOf { it.points },
            "todayNetScore" to todays.sumOf { it.points }, "currentStreak" to current, "longestStreak" to longest,
            "lastRecordDate" to entries.maxOfOrNull { it.date }?.toString(),
            "recentRecords" to newestFirst(entries).take(10).map { record(it) },
            "levelInfo" to linkedMapOf(
                "title" to title, "description" to LEVELS[rank].third, "rank" to rank + 1, "currentScore" to net,
                "nextLevelScore" to next?.first, "nextLevelTitle" to next?.second,
                "progress" to (next?.let { ((net - floor).toDouble() / (it.first - floor)).coerceIn(0.0, 1.0) } ?: 1.0)
            ),
            "dailyWisdom" to linkedMapOf(
                "quote" to if (todays.isEmpty()) "今日尚无记录" else "今日所行：" + todays.joinToString("、") { it.deed.name },
                "source" to "积善录 · $today",
                "todayRecorded" to todays.isNotEmpty(),
                "reminder" to "今天还没有记录善行"
            ),
            "badges" to badges,
            "newBadges" to emptyList<Any>(),
            "dailyChallenge" to challenge(user, entries, today)
        )
    }

    private fun dailyScores(entries: List<KarmaEntry>, from: LocalDate, to: LocalDate) =
        (0..ChronoUnit.DAYS.between(from, to)).map { from.plusDays(it) }.map { day ->
            linkedMapOf("date" to day.toString(), "netScore" to entries.filter { it.date == day }.sumOf { it.points })
        }

    private fun vow(v: KarmaVowEntry, entries: List<KarmaEntry>): Map<String, Any?> {
        val today = LocalDate.now()
        val within = entries.filter { !it.date.isBefore(v.startDate) && !it.date.isAfter(v.endDate) }
        val current = when (v.vowType) {
            "good_days" -> within.filter { it.deed.good }.map { it.date }.distinct().size
            "good_count" -> within.count { it.deed.good }
            "points" -> within.filter { it.points > 0 }.sumOf { it.points }
            else -> within.count { it.deed.actionType == v.targetActionType }
        }
        val status = when {
            v.cancelled -> "cancelled"
            current >= v.targetValue -> "completed"
            today.isAfter(v.endDate) -> "expired"
            else -> "active"
        }
        return linkedMapOf(
            "id" to v.id, "vowType" to v.vowType, "title" to v.title, "description" to v.description,
            "targetValue" to v.targetValue, "currentValue" to current, "startDate" to v.startDate.toString(),
            "endDate" to v.endDate.toString(), "status" to status, "targetActionType" to v.targetActionType,
            "targetActionName" to v.targetActionType?.let { deed(it).name },
            "progress" to (current.toDouble() / v.targetValue).coerceAtMost(1.0),
            "daysRemaining" to maxOf(0L, ChronoUnit.DAYS.between(today, v.endDate)).toInt(), "createdAt" to v.createdAt
        )
    }

    /** The most frequent deed among [entries], as a KarmaActionItem. */
    private fun top(entries: List<KarmaEntry>) =
        entries.groupBy { it.deed }.maxByOrNull { it.value.size }?.key?.item()

    private fun weeklyReview(server: StubServer, user: Long, weekStart: LocalDate): Map<String, Any?> {
        val mine = server.karma.of(user)
        val weekEnd = weekStart.plusDays(6)
        val week = mine.filter { !it.date.isBefore(weekStart) && !it.date.isAfter(weekEnd) }
        val lastWeek = mine.filter { !it.date.isBefore(weekStart.minusDays(7)) && it.date.isBefore(weekStart) }
        val net = week.sumOf { it.points }
        val lastNet = lastWeek.sumOf { it.points }
        val good = week.filter { it.deed.good }
        return linkedMapOf(
            "userId" to user, "weekStart" to weekStart.toString(), "weekEnd" to weekEnd.toString(),
            "totalGoodPoints" to good.sumOf { it.points },
            "totalEvilPoints" to -week.filter { !it.deed.good }.sumOf { it.points },
            "netScore" to net, "goodCount" to good.size, "evilCount" to week.size - good.size,
            "topGoodAction" to top(good), "topEvilAction" to top(week.filter { !it.deed.good }),
            "dailyScores" to dailyScores(mine, weekStart, weekEnd),
            "streakDays" to good.map { it.date }.distinct().size,
            "reflection" to server.karma.reflections[user to weekStart],
            "systemComment" to "本周行善 ${good.size} 次，过失 ${week.size - good.size} 次，净分 $net",
            "comparison" to linkedMapOf(
                "lastWeekNetScore" to lastNet, "currentWeekNetScore" to net, "scoreChange" to net - lastNet,
                "trend" to if (net > lastNet) "up" else if (net < lastNet) "down" else "flat"
            )
        )
    }

    private fun monthlyReport(user: Long, entries: List<KarmaEntry>, month: YearMonth): Map<String, Any?> {
        fun inMonth(m: YearMonth) = entries.filter { YearMonth.from(it.date) == m }
        val these = inMonth(month)
        val lastNet = inMonth(month.minusMonths(1)).sumOf { it.points }
        fun breakdown(list: List<KarmaEntry>): List<Map<String, Any?>> {
            val total = list.sumOf { abs(it.points) }.coerceAtLeast(1)
            return list.groupBy { it.deed.group }.map { (group, rows) ->
                linkedMapOf(
                    "subCategory" to group, "count" to rows.size, "points" to rows.sumOf { it.points },
                    "percentage" to 100.0 * rows.sumOf { abs(it.points) } / total
                )
            }
        }
        fun tops(list: List<KarmaEntry>) = list.groupBy { it.deed }.entries
            .sortedWith(compareByDescending<Map.Entry<KarmaDeed, List<KarmaEntry>>> { it.value.size }.thenByDescending { abs(it.key.points) })
            .take(3).map { (deed, rows) ->
                linkedMapOf("actionType" to deed.actionType, "actionName" to deed.name, "count" to rows.size, "totalPoints" to rows.sumOf { it.points })
            }
        val good = these.filter { it.deed.good }
        val evil = these.filter { !it.deed.good }
        val net = these.sumOf { it.points }
        val worst = evil.groupBy { it.deed.group }.maxByOrNull { it.value.size }?.key
        return linkedMapOf(
            "userId" to user, "month" to month.toString(),
            "totalGoodPoints" to good.sumOf { it.points }, "totalEvilPoints" to -evil.sumOf { it.points },
            "netScore" to net, "recordDays" to these.map { it.date }.distinct().size, "totalRecords" to these.size,
            "goodBreakdown" to breakdown(good), "evilBreakdown" to breakdown(evil),
            "topGoodActions" to tops(good), "topEvilActions" to tops(evil),
            "comparison" to linkedMapOf(
                "lastMonthNetScore" to lastNet, "currentMonthNetScore" to net, "scoreChange" to net - lastNet,
                "trend" to if (net > lastNet) "up" else if (net < lastNet) "down" else "flat"
            ),
            "suggestion" to (worst?.let { "本月过失多在「$it」，共 ${evil.size} 次" } ?: "本月行善 ${good.size} 次，未记过失")
        )
    }
}
