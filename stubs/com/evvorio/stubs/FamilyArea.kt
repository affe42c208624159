/**
 * Stands in for the app's API server: family members (/family/...) and child education (/child-education/...).
 * Members are kept per user and every chart is cast with the app's own BaziCalculator; the relation graph (day
 * masters' 生克, day-branch 合冲), the yearly overlay (month pillars against each day master), the best days, the
 * dayun overlay and the birthday reminders are worked out from those charts. Child-education modules are bought with
 * points from the ledger, refused with the shortfall when the balance is short; their readings are plain stand-ins
 * built from the child's and the parent's charts.
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.Yinyang
import com.evvorio.stubs.StubServer.Companion.envelope
import com.evvorio.stubs.StubServer.Companion.ok
import java.time.LocalDate
import java.time.LocalTime
import java.time.MonthDay
import java.time.temporal.ChronoUnit

/** One family member of a user, as added; the chart is cast at noon when no birth time was given. */
class StubMember(
    val memberId: Long, val userId: Long, val name: String, val relation: String, val birthDate: LocalDate,
    val birthTime: LocalTime?, val gender: String, val createdAt: String
) {
    val chart: BaziChart by lazy { BaziCalculator().calculate(birthDate, birthTime ?: LocalTime.NOON, genderOf(gender)) }
}

/** One user's child-education purchases for one child, the child known by birth date, time and gender. */
class ChildRecord(val id: Long, val userId: Long, val birthDate: LocalDate, val birthTime: LocalTime, val gender: String) {
    val unlocked = linkedSetOf<String>()
    var consumed = 0
    var parentBirthDate: String? = null
    var parentBirthTime: String? = null
    var parentGender: String? = null
    var targetYear = LocalDate.now().year
}

/** The members and child-education records of every user. */
class FamilyState {
    val members = mutableListOf<StubMember>()
    val records = mutableListOf<ChildRecord>()
    var nextMemberId = 1L
    var nextRecordId = 1L
}

/** The family state of [StubServer]. */
val StubServer.family: FamilyState get() = state(FamilyState::class) { FamilyState() }

private fun genderOf(gender: String?) = if (gender == "FEMALE") Gender.FEMALE else Gender.MALE

private fun pillarName(p: Pillar) = p.stem.chinese + p.branch.chinese

/** The chart of a birth, as a node of the graph: the user (id 0) or a member. */
private class Person(val id: Long, val name: String, val chart: BaziChart, val self: Boolean)

/**
 * POST /family/member/add, GET /family/members, DELETE /family/member/{memberId}, POST /family/bindgraph,
 * POST /family/fortune-overlay, GET /family/upcoming-events; GET /child-education/purchase-status,
 * POST /child-education/analyze, GET /child-education/result/{recordId}.
 */
object FamilyArea : StubArea {
    /** The memberId of the user's own node, as FamilyViewModel.SELF_MEMBER_ID. */
    private const val SELF_ID = 0L
    private val PRICES = linkedMapOf("PERSONALITY" to 80, "TALENT" to 120, "COMPATIBILITY" to 150, "YEARLY" to 60)
    private const val FULL_PRICE = 350
    private val TRAIT = mapOf(
        Element.WOOD to "仁厚好学，富有同理心", Element.FIRE to "热情开朗，乐于表达", Element.EARTH to "稳重踏实，重信守诺",
        Element.METAL to "果断自律，讲求原则", Element.WATER to "聪慧灵动，善于思考"
    )
    private val TEMPERAMENT = mapOf(
        Element.WOOD to "生发型", Element.FIRE to "炎上型", Element.EARTH to "厚载型", Element.METAL to "从革型", Element.WATER to "润下型"
    )
    private val AREA = mapOf(
        Element.WOOD to "文学与语言", Element.FIRE to "艺术与表达", Element.EARTH to "组织与实践",
        Element.METAL to "逻辑与数理", Element.WATER to "科学与探究"
    )
    private val LUCKY = mapOf(
        Element.WOOD to listOf("绿色", "3、8", "东方"), Element.FIRE to listOf("红色", "2、7", "南方"),
        Element.EARTH to listOf("黄色", "5、0", "中央"), Element.METAL to listOf("白色", "4、9", "西方"),
        Element.WATER to listOf("黑色", "1、6", "北方")
    )

    override fun install(server: StubServer) {
        server.post("/family/member/add") { call ->
            val account = server.account(call)
            val birthDate = call.date("birthDate")
            if (birthDate.isAfter(LocalDate.now())) throw StubError(400, "出生日期不能晚于今天")
            val birthTime = call.str("birthTime")?.let { if (it.isBlank()) null else call.time("birthTime") }
            val gender = call.required("gender")
            if (gender !in setOf("MALE", "FEMALE")) throw StubError(400, "性别取值不正确")
            val state = server.family
            val member = synchronized(state) {
                StubMember(
                    state.nextMemberId++, account.id, call.required("name"), call.required("relation"), birthDate,
                    birthTime, gender, StubServer.now()
                ).also { state.members += it }
            }
            ok(memberJson(member), "添加成功")
        }
        server.get("/family/members") { call -> ok(mine(server, call).map { memberJson(it) }) }
        server.delete("/family/member/{memberId}") { call ->
            val id = call.pathParams["memberId"]?.toLongOrNull() ?: throw StubError(400, "成员ID不正确")
            val state = server.family
            val removed = synchronized(state) { state.members.removeIf { it.userId == call.user && it.memberId == id } }
            if (!removed) throw StubError(404, "成员不存在")
            ok(null, "删除成功")
        }
        server.post("/family/bindgraph") { call -> ok(bindGraph(server, call)) }
        server.post("/family/fortune-overlay") { call -> ok(overlay(server, call)) }
        server.get("/family/upcoming-events") { call -> ok(events(server, call)) }

        server.get("/child-education/purchase-status") { call ->
            val date = call.query["childBirthDate"]?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                ?: throw StubError(400, "日期格式不正确: childBirthDate")
            val time = call.query["childBirthTime"]?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: LocalTime.NOON
            ok(status(findRecord(server, call.user, date, time, call.query["childGender"].orEmpty())))
        }
        server.post("/child-education/analyze") { call -> analyze(server, call) }
        server.get("/child-education/result/{recordId}") { call ->
            val id = call.pathParams["recordId"]?.toLongOrNull()
            val record = synchronized(server.family) { server.family.records.find { it.id == id && it.userId == call.user } }
                ?: throw StubError(404, "报告不存在")
            ok(result(record, null))
        }
    }

    private fun mine(server: StubServer, call: StubCall): List<StubMember> =
        synchronized(server.family) { server.family.members.filter { it.userId == call.user } }

    /** The caller's members among the body's `memberIds`, in that order. */
    private fun selected(server: StubServer, call: StubCall): List<StubMember> {
        val ids = call.body.getAsJsonArray("memberIds")?.map { it.asLong } ?: throw StubError(400, "缺少参数 memberIds")
        val members = mine(server, call)
        return ids.mapNotNull { id -> members.find { it.memberId == id } }
    }

    private fun memberJson(m: StubMember): Map<String, Any?> {
        val c = m.chart
        return linkedMapOf(
            "memberId" to m.memberId, "name" to m.name, "relation" to m.relation, "birthDate" to m.birthDate.toString(),
            "birthTime" to m.birthTime?.toString(), "gender" to m.gender,
            "dayMasterElement" to c.dayMaster.element.name, "dayMasterYinyang" to c.dayMaster.yinyang.name,
            "fourPillars" to linkedMapOf(
                "yearStem" to c.yearPillar.stem.chinese, "yearBranch" to c.yearPillar.branch.chinese,
                "monthStem" to c.monthPillar.stem.chinese, "monthBranch" to c.monthPillar.branch.chinese,
                "dayStem" to c.dayPillar.stem.chinese, "dayBranch" to c.dayPillar.branch.chinese,
                "hourStem" to c.hourPillar.stem.chinese, "hourBranch" to c.hourPillar.branch.chinese
            ),
            "createdAt" to m.createdAt
        )
    }

    /** The user and the chosen members as nodes, an edge for every pair; the user's own birth must be on file. */
    private fun bindGraph(server: StubServer, call: StubCall): Map<String, Any?> {
        val account = server.account(call)
        val birth = account.birthDate?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
            ?: throw StubError(400, "请先在「我的」页完善本人生辰，关系图需要你本人的命盘")
        val time = account.birthTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: LocalTime.NOON
        val self = Person(SELF_ID, account.nickname ?: account.username, BaziCalculator().calculate(birth, time, genderOf(account.gender)), true)
        val people = listOf(self) + selected(server, call).map { Person(it.memberId, it.name, it.chart, false) }
        val edges = people.indices.flatMap { i -> (i + 1 until people.size).map { j -> edge(people[i], people[j]) } }
        val counts = Element.entries.associateWith { e -> people.count { it.chart.dayMaster.element == e } }
        val missing = counts.filterValues { it == 0 }.keys
        val insight = "全家日主五行：" + counts.filterValues { it > 0 }.entries.joinToString("、") { "${it.key.chinese}${it.value}" } +
            "；相生${edges.count { it["relationType"] == "SHENG" }}对，相克${edges.count { it["relationType"] == "KE" }}对，" +
            "比和${edges.count { it["relationType"] == "BIHE" }}对。" +
            (if (missing.isEmpty()) "五行俱全。" else "日主缺${missing.joinToString("") { it.chinese }}，家中可多借此行调和。")
        return linkedMapOf(
            "nodes" to people.map {
                linkedMapOf(
                    "memberId" to it.id, "name" to it.name, "dayMasterElement" to it.chart.dayMaster.element.name,
                    "dayMasterYinyang" to it.chart.dayMaster.yinyang.name, "self" to it.self
                )
            },
            "edges" to edges, "familyInsight" to insight
        )
    }

    private fun verb(x: Element, y: Element) = when {
        x == y -> "同气于"
        Elements.feeds(x, y) -> "生扶"
        Elements.controls(x, y) -> "克制"
        Elements.feeds(y, x) -> "受生于"
        else -> "受制于"
    }

    private fun edge(a: Person, b: Person): Map<String, Any?> {
        val ea = a.chart.dayMaster.element
        val eb = b.chart.dayMaster.element
        val (type, detail) = when {
            ea == eb -> "BIHE" to "SAME"
            Elements.feeds(ea, eb) -> "SHENG" to ea.name + eb.name
            Elements.feeds(eb, ea) -> "SHENG" to eb.name + ea.name
            Elements.controls(ea, eb) -> "KE" to ea.name + eb.name
            else -> "KE" to eb.name + ea.name
        }
        val x = a.chart.dayPillar
        val y = b.chart.dayPillar
        val specials = buildList {
            if (Branches.combine(x.branch.type, y.branch.type)) add("LIUHE")
            if (Branches.clash(x.branch.type, y.branch.type)) add("LIUCHONG")
            if (Branches.harm(x.branch.type, y.branch.type)) add("XIANGHAI")
            if (Branches.punish(x.branch.type, y.branch.type)) add("XIANGXING")
            if (Math.abs(x.stem.type.index - y.stem.type.index) == 5) add("TIANGANHE")
        }
        val strength = (60 + (if ("LIUHE" in specials) 20 else 0) + (if ("TIANGANHE" in specials) 15 else 0) -
            (if ("LIUCHONG" in specials) 20 else 0) - (if ("XIANGHAI" in specials) 10 else 0) -
            (if ("XIANGXING" in specials) 5 else 0)).coerceIn(20, 95)
        val advice = when (type) {
            "SHENG" -> "相生之缘，宜多互相扶持"
            "KE" -> "生克有制，遇事多沟通、少争执"
            else -> "同气连枝，合作时宜分工明确"
        } + (if ("LIUCHONG" in specials) "；日支${x.branch.chinese}${y.branch.chinese}相冲，避免正面冲突" else "")
        return linkedMapOf(
            "fromMemberId" to a.id, "toMemberId" to b.id, "relationType" to type, "detailType" to detail,
            "strength" to strength,
            "mutualAnalysis" to linkedMapOf(
                "forwardEffect" to "${a.name}之${ea.chinese}${verb(ea, eb)}${b.name}之${eb.chinese}",
                "backwardEffect" to "${b.name}之${eb.chinese}${verb(eb, ea)}${a.name}之${ea.chinese}",
                "advice" to advice
            ),
            "specialRelations" to specials
        )
    }

    /** How a month's or a day's pillar sits with a day master, 0..100. */
    private fun score(chart: BaziChart, p: Pillar): Int {
        val dm = chart.dayMaster.element
        val e = p.stem.element
        var s = 60 + when {
            e == dm || Elements.feeds(e, dm) -> 15
            Elements.controls(dm, e) -> 8
            Elements.feeds(dm, e) -> 0
            else -> -15
        }
        if (Branches.combine(p.branch.type, chart.dayPillar.branch.type)) s += 10
        if (Branches.clash(p.branch.type, chart.dayPillar.branch.type)) s -= 15
        return s.coerceIn(0, 100)
    }

    /** MONTHLY: each member's twelve month scores, the shared and the divergent months, the best days of the next month; DAYUN: each member's dayun. */
    private fun overlay(server: StubServer, call: StubCall): Map<String, Any?> {
        val members = selected(server, call)
        val year = call.body.get("year")?.takeUnless { it.isJsonNull }?.asInt ?: throw StubError(400, "缺少参数 year")
        val calc = BaziCalculator()
        if (call.str("analysisType") == "DAYUN") {
            return linkedMapOf(
                "members" to emptyList<Any>(), "overlayInsights" to null, "familyBestDays" to emptyList<Any>(),
                "dayunMembers" to members.map { dayun(it, year, calc) }
            )
        }
        val months = (1..12).map { calc.calculate(LocalDate.of(year, it, 15), LocalTime.NOON).monthPillar }
        val scores = members.associateWith { m -> months.map { score(m.chart, it) } }
        val both = (1..12).filter { mo -> scores.values.all { it[mo - 1] >= 70 } }
        val divergent = (1..12).filter { mo ->
            scores.values.map { it[mo - 1] }.let { (it.maxOrNull() ?: 0) - (it.minOrNull() ?: 0) >= 30 }
        }
        val today = LocalDate.now()
        val bestDays = (1..30L).map { today.plusDays(it) }.mapNotNull { date ->
            val day = calc.calculate(date, LocalTime.NOON).dayPillar
            if (members.any { Branches.clash(day.branch.type, it.chart.dayPillar.branch.type) }) return@mapNotNull null
            val combined = members.filter { Branches.combine(day.branch.type, it.chart.dayPillar.branch.type) }
            val s = if (members.isEmpty()) 60 else members.sumOf { score(it.chart, day) } / members.size
            Triple(date, s, "${pillarName(day)}日，与全家日支无冲" +
                (if (combined.isEmpty()) "" else "，与${combined.joinToString("、") { it.name }}六合"))
        }.sortedWith(compareByDescending<Triple<LocalDate, Int, String>> { it.second }.thenBy { it.first }).take(5)
            .sortedBy { it.first }
        return linkedMapOf(
            "members" to members.map { m -> linkedMapOf("memberId" to m.memberId, "name" to m.name, "monthlyScores" to scores[m]) },
            "overlayInsights" to linkedMapOf(
                "bestMonthsBoth" to both, "divergentMonths" to divergent,
                "advice" to (if (both.isEmpty()) "${year}年全家运势起伏不一，大事宜错开各自低谷月份"
                else "${year}年${both.joinToString("、") { "${it}月" }}全家运势同旺，适合共同安排大事")
            ),
            "familyBestDays" to bestDays.map { linkedMapOf("date" to it.first.toString(), "reason" to it.third, "score" to it.second) },
            "dayunMembers" to emptyList<Any>()
        )
    }

    private fun dayun(m: StubMember, year: Int, calc: BaziCalculator): Map<String, Any?> {
        val dayuns = m.chart.dayunData?.dayuns.orEmpty()
        val age = year - m.birthDate.year
        val index = dayuns.indexOfFirst { age in it.startAge..it.endAge }
        val current = dayuns.getOrNull(index)
        val next = if (index >= 0) dayuns.getOrNull(index + 1) else dayuns.firstOrNull { it.startAge > age }
        val tenGod = current?.let { calc.calculateTenGod(it.stem, m.chart.dayMaster) }
        return linkedMapOf(
            "memberId" to m.memberId, "name" to m.name, "currentDayun" to current?.name,
            "currentDayunStartAge" to current?.startAge, "currentDayunEndAge" to current?.endAge,
            "nextDayun" to next?.name, "nextDayunStartAge" to next?.startAge, "dayunTenGod" to tenGod?.chinese,
            "dayunInterpretation" to if (current != null && tenGod != null) {
                "${m.name}${year}年${age}岁，行${current.name}大运，十神${tenGod.chinese}，主${tenGod.description}"
            } else {
                "${m.name}${year}年尚未起运" + (next?.let { "，${it.startAge}岁起行${it.name}运" } ?: "")
            }
        )
    }

    /** The members' birthdays within the next `days` days (30 unless given), soonest first. */
    private fun events(server: StubServer, call: StubCall): List<Map<String, Any?>> {
        val days = call.intParam("days", 30)
        val today = LocalDate.now()
        return mine(server, call).mapNotNull { m ->
            val monthDay = MonthDay.from(m.birthDate)
            val next = monthDay.atYear(today.year).let { if (it.isBefore(today)) monthDay.atYear(today.year + 1) else it }
            val until = ChronoUnit.DAYS.between(today, next)
            if (until > days) return@mapNotNull null
            linkedMapOf(
                "eventId" to m.memberId, "memberId" to m.memberId, "memberName" to m.name, "relation" to m.relation,
                "eventType" to "BIRTHDAY", "eventDate" to next.toString(), "priority" to if (until <= 7) 1 else 2,
                "title" to "${m.name}生日", "subtitle" to if (until == 0L) "就是今天" else "还有${until}天",
                "description" to "${m.name}将满${next.year - m.birthDate.year}周岁",
                "actionSuggestion" to "提前为${m.name}准备生日祝福"
            )
        }.sortedBy { it["eventDate"] as String }
    }

    private fun findRecord(server: StubServer, userId: Long, date: LocalDate, time: LocalTime, gender: String) =
        synchronized(server.family) {
            server.family.records.find {
                it.userId == userId && it.birthDate == date && it.birthTime == time && it.gender == gender
            }
        }

    private fun status(r: ChildRecord?): Map<String, Any?> {
        val unlocked = r?.unlocked?.toList().orEmpty()
        return linkedMapOf(
            "purchased" to unlocked.isNotEmpty(), "recordId" to r?.id, "unlockedModules" to unlocked,
            "lockedModules" to PRICES.keys.filter { it !in unlocked }, "parentBirthDate" to r?.parentBirthDate,
            "parentBirthTime" to r?.parentBirthTime, "parentGender" to r?.parentGender,
            "totalPointsConsumed" to (r?.consumed ?: 0),
            "pointsToUnlockAll" to (FULL_PRICE - (r?.consumed ?: 0)).coerceAtLeast(0)
        )
    }

    /**
     * Buys the modules not yet unlocked: each at its price, or the rest of the full price when they complete the set;
     * a short balance is refused with 402 and the shortfall.
     */
    private fun analyze(server: StubServer, call: StubCall): StubReply {
        val account = server.account(call)
        val date = call.date("childBirthDate")
        val time = call.time("childBirthTime")
        val gender = call.required("childGender")
        val modules = call.body.getAsJsonArray("modules")?.map { it.asString }?.distinct().orEmpty()
        if (modules.isEmpty() || modules.any { it !in PRICES }) throw StubError(400, "请选择要解锁的模块")
        val state = server.family
        synchronized(state) {
            val existing = findRecord(server, account.id, date, time, gender)
            val parentDate = call.str("parentBirthDate") ?: existing?.parentBirthDate
            val parentTime = call.str("parentBirthTime") ?: existing?.parentBirthTime
            val parentGender = call.str("parentGender") ?: existing?.parentGender
            if ("COMPATIBILITY" in modules && (parentDate == null || parentTime == null || parentGender == null)) {
                throw StubError(400, "亲子契合度需要父母的出生日期、时辰与性别")
            }
            val already = existing?.unlocked.orEmpty()
            val toBuy = modules.filter { it !in already }
            val cost = when {
                toBuy.isEmpty() -> 0
                (already + toBuy).size == PRICES.size -> (FULL_PRICE - (existing?.consumed ?: 0)).coerceAtLeast(0)
                else -> toBuy.sumOf { PRICES.getValue(it) }
            }
            if (cost > 0 && server.points.spend(account, cost, "子女成长陪伴", "解锁 ${toBuy.joinToString("、")}") == null) {
                val balance = server.points.of(account.id).sumOf { it.points }
                return StubReply(
                    402, envelope(
                        402, "积分不足，还差${cost - balance}积分", null,
                        mapOf("currentPoints" to balance, "requiredPoints" to cost, "shortfall" to cost - balance)
                    )
                )
            }
            val record = existing ?: ChildRecord(state.nextRecordId++, account.id, date, time, gender).also { state.records += it }
            record.unlocked += toBuy
            record.consumed += cost
            record.parentBirthDate = parentDate
            record.parentBirthTime = parentTime
            record.parentGender = parentGender
            record.targetYear = call.body.get("targetYear")?.takeUnless { it.isJsonNull }?.asInt ?: LocalDate.now().year
            val purchase = linkedMapOf("purchasedModules" to toBuy, "pointsConsumed" to cost)
            return ok(result(record, purchase), extra = mapOf("purchaseInfo" to purchase))
        }
    }

    private fun strength(chart: BaziChart): String {
        val dm = chart.dayMaster.element
        val support = Element.entries.filter { it == dm || Elements.feeds(it, dm) }.sumOf { chart.fiveElements.elementCount(it) }
        return if (support * 2 >= chart.fiveElements.getTotal()) "身强" else "身弱"
    }

    /** The report of [record]: the child's chart and a reading for each unlocked module only. */
    private fun result(record: ChildRecord, purchase: Map<String, Any?>?): Map<String, Any?> {
        val calc = BaziCalculator()
        val child = calc.calculate(record.birthDate, record.birthTime, genderOf(record.gender))
        val dm = child.dayMaster
        val total = child.fiveElements.getTotal().coerceAtLeast(1)
        val ranked = Element.entries.sortedByDescending { child.fiveElements.elementCount(it) }
        val u = record.unlocked
        return linkedMapOf(
            "recordId" to record.id,
            "childInfo" to linkedMapOf(
                "dayMaster" to dm.chinese, "dayMasterElement" to dm.element.chinese,
                "yinyang" to if (dm.yinyang == Yinyang.YANG) "阳" else "阴", "patternName" to null, "patternQuality" to null,
                "dayMasterStrength" to strength(child),
                "fiveElementsBalance" to Element.entries.associate { it.chinese to child.fiveElements.elementCount(it) }
            ),
            "purchaseInfo" to purchase, "totalPointsConsumed" to record.consumed, "unlockedModules" to u.toList(),
            "personality" to if ("PERSONALITY" in u) linkedMapOf(
                "fiveElementProfile" to Element.entries.map {
                    val n = child.fiveElements.elementCount(it)
                    linkedMapOf("element" to it.chinese, "count" to n, "percentage" to n * 100.0 / total, "trait" to TRAIT[it])
                },
                "tenGodProfile" to null,
                "temperamentType" to "${dm.element.chinese}${TEMPERAMENT[dm.element]}",
                "temperamentDescription" to "日主${dm.chinese}${dm.element.chinese}，${TRAIT[dm.element]}；命局${strength(child)}，" +
                    "${ranked.first().chinese}行最旺。",
                "strengths" to listOf(TRAIT[dm.element], TRAIT[ranked.first()]).distinct(),
                "challenges" to listOf("${ranked.last().chinese}行偏弱，宜多培养${TRAIT[ranked.last()]}的一面"),
                "guidanceTips" to listOf(linkedMapOf("scenario" to "日常沟通", "suggestion" to "顺着${TRAIT[dm.element]}的天性引导"))
            ) else null,
            "talent" to if ("TALENT" in u) linkedMapOf(
                "talentIndicators" to emptyList<Any>(),
                "advantageAreas" to ranked.take(2).map {
                    val n = child.fiveElements.elementCount(it)
                    linkedMapOf(
                        "area" to AREA[it], "score" to 60 + n * 40 / total,
                        "reason" to "命局${it.chinese}行${n}个，占${n * 100 / total}%", "recommendations" to listOf("多接触${AREA[it]}类活动")
                    )
                },
                "learningStyle" to linkedMapOf(
                    "type" to TEMPERAMENT[dm.element], "description" to "日主属${dm.element.chinese}，学习上${TRAIT[dm.element]}",
                    "studyTips" to listOf("按${TEMPERAMENT[dm.element]}的节奏安排学习")
                ),
                "cultivationAdvice" to listOf("以${AREA[ranked.first()]}为主线培养兴趣")
            ) else null,
            "compatibility" to if ("COMPATIBILITY" in u) compatibility(record, child, calc) else null,
            "yearly" to if ("YEARLY" in u) yearly(record.targetYear, child, calc) else null
        )
    }

    private fun compatibility(record: ChildRecord, child: BaziChart, calc: BaziCalculator): Map<String, Any?>? {
        val date = record.parentBirthDate?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: return null
        val time = record.parentBirthTime?.let { runCatching { LocalTime.parse(it) }.getOrNull() } ?: LocalTime.NOON
        val parent = calc.calculate(date, time, genderOf(record.parentGender))
        val p = parent.dayMaster.element
        val c = child.dayMaster.element
        val score = 70 + when {
            Elements.feeds(p, c) -> 20
            p == c -> 10
            Elements.feeds(c, p) -> 5
            Elements.controls(p, c) -> -10
            else -> -5
        }
        val clash = Branches.clash(parent.dayPillar.branch.type, child.dayPillar.branch.type)
        return linkedMapOf(
            "parentInfo" to linkedMapOf("dayMaster" to parent.dayMaster.chinese, "dayMasterElement" to p.chinese),
            "fiveElementInteraction" to linkedMapOf(
                "complementary" to Element.entries.filter {
                    child.fiveElements.elementCount(it) == 0 && parent.fiveElements.elementCount(it) > 0
                }.map { it.chinese },
                "score" to score,
                "summary" to "父母日主${parent.dayMaster.chinese}${p.chinese}，孩子日主${child.dayMaster.chinese}${c.chinese}，父母${verb(p, c)}孩子"
            ),
            "conflictWarnings" to if (clash) listOf(
                linkedMapOf(
                    "type" to "日支相冲",
                    "description" to "${parent.dayPillar.branch.chinese}${child.dayPillar.branch.chinese}相冲，脾气容易顶撞",
                    "resolution" to "先听后说，避免当面硬碰"
                )
            ) else emptyList(),
            "bestCompanionStyle" to linkedMapOf(
                "type" to when {
                    Elements.feeds(p, c) -> "滋养陪伴型"
                    p == c -> "伙伴同行型"
                    else -> "温和引导型"
                },
                "description" to "以${c.chinese}行喜好的方式陪伴：${TRAIT[c]}"
            ),
            "actionChecklist" to listOf("每周一次专属陪伴时间", "多肯定孩子${TRAIT[c]}的一面")
        )
    }

    private fun yearly(year: Int, child: BaziChart, calc: BaziCalculator): Map<String, Any?> {
        val yearPillar = calc.calculate(LocalDate.of(year, 6, 1), LocalTime.NOON).yearPillar
        val tenGod = calc.calculateTenGod(yearPillar.stem, child.dayMaster)
        val dayBranch = child.dayPillar.branch.type
        val months = (1..12).mapNotNull { mo ->
            val p = calc.calculate(LocalDate.of(year, mo, 15), LocalTime.NOON).monthPillar
            when {
                Branches.clash(p.branch.type, dayBranch) -> linkedMapOf(
                    "month" to mo, "type" to "CAUTION", "description" to "${pillarName(p)}月冲日支，情绪易起伏",
                    "focus" to "情绪", "advice" to "多陪伴、少施压"
                )
                Branches.combine(p.branch.type, dayBranch) -> linkedMapOf(
                    "month" to mo, "type" to "OPPORTUNITY", "description" to "${pillarName(p)}月合日支，状态上扬",
                    "focus" to "学习", "advice" to "适合尝试新课程"
                )
                else -> null
            }
        }
        val lucky = Element.entries.first { Elements.feeds(it, child.dayMaster.element) }
        val weak = Element.entries.minBy { child.fiveElements.elementCount(it) }
        return linkedMapOf(
            "targetYear" to year,
            "yearlyTheme" to "${year}年${pillarName(yearPillar)}，流年十神${tenGod.chinese}，主${tenGod.description}",
            "growthFocus" to linkedMapOf(
                "health" to "${weak.chinese}行偏弱，作息宜规律", "study" to "流年${tenGod.chinese}，${tenGod.description}",
                "emotion" to if (months.any { it["type"] == "CAUTION" }) "冲月多加留意情绪" else "全年情绪平稳"
            ),
            "keyMonths" to months,
            "luckyElements" to LUCKY.getValue(lucky).let {
                linkedMapOf("luckyColor" to it[0], "luckyNumber" to it[1], "luckyDirection" to it[2], "luckyElement" to lucky.chinese)
            }
        )
    }
}
