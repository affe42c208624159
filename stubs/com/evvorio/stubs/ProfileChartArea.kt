/**
 * Stands in for the app's API server: the destiny portrait (POST /bazi/destiny-profile). The chart is cast with the
 * app's own BaziCalculator (the birth place is not applied); the portrait's texts are plain stand-ins built from the
 * chart's ten gods, elements and branch relations. (The own chart's shen-sha, GET /bazi/calculate, is BaziArea's.)
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.Pillar
import com.evvorio.app.domain.model.Stem
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.domain.model.enums.TenGod
import com.evvorio.stubs.StubServer.Companion.ok
import java.util.concurrent.atomic.AtomicInteger

/** Test knobs of the portrait endpoint. */
class ProfileChartState {
    /** The next this many destiny-profile requests fail with HTTP 503. */
    val failNextProfiles = AtomicInteger(0)
}

/** The state of the profile chart endpoints of [StubServer]. */
val StubServer.profileCharts: ProfileChartState get() = state(ProfileChartState::class) { ProfileChartState() }

/** POST /bazi/destiny-profile. */
object ProfileChartArea : StubArea {
    private val CAREER = mapOf(
        "官杀" to "重规则与责任，适合管理、公职与专业资质路线",
        "财星" to "务实求成，适合经营、财务与商业拓展",
        "食伤" to "才思外放，适合创意、技术与表达类工作",
        "印星" to "好学深思，适合学术、教育与研究",
        "比劫" to "独立好胜，适合合伙创业与竞争性行业"
    )

    private fun family(t: TenGod) = when (t) {
        TenGod.ZHENGGUAN, TenGod.QIGUAN -> "官杀"
        TenGod.ZHENGCAI, TenGod.PIANCAI -> "财星"
        TenGod.SHISHEN, TenGod.SHANGGUAN -> "食伤"
        TenGod.ZHENGYIN, TenGod.PIANYIN -> "印星"
        else -> "比劫"
    }

    override fun install(server: StubServer) {
        server.post("/bazi/destiny-profile", auth = false) { call ->
            if (server.profileCharts.failNextProfiles.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
                throw StubError(503, "服务繁忙，请稍后重试")
            }
            val gender = if (call.str("gender") == "FEMALE") Gender.FEMALE else Gender.MALE
            ok(destinyProfile(BaziCalculator().calculate(call.date("birthDate"), call.time("birthTime"), gender), call.str("name")))
        }
    }

    private fun pillars(chart: BaziChart) = listOf(
        "年柱" to chart.yearPillar, "月柱" to chart.monthPillar, "日柱" to chart.dayPillar, "时柱" to chart.hourPillar
    )

    /** The portrait: pattern from the month branch, ten-god distribution, and four dimensions built from them. */
    private fun destinyProfile(chart: BaziChart, name: String?): Map<String, Any?> {
        val calc = BaziCalculator()
        val dm = chart.dayMaster
        // Every stem but the day master's own, then each branch's main hidden stem.
        val placed = pillars(chart).filter { it.first != "日柱" }.map { (n, p) -> "${n.take(1)}干" to p.stem } +
            pillars(chart).map { (n, p) -> "${n.take(1)}支" to Stem(p.branch.hiddenStems.first()) }
        val gods = placed.map { (position, stem) -> position to calc.calculateTenGod(stem, dm) }
        val distribution = gods.groupBy { it.second }.entries.sortedByDescending { it.value.size }
        val dominant = distribution.first().key
        val monthGod = calc.calculateTenGod(Stem(chart.monthPillar.branch.hiddenStems.first()), dm)
        val support = Element.entries.filter { it == dm.element || Elements.feeds(it, dm.element) }
            .sumOf { chart.fiveElements.elementCount(it) }
        val total = chart.fiveElements.getTotal().coerceAtLeast(1)
        val strength = if (support * 2 >= total) "身强" else "身弱"
        val quality = when (support * 100 / total) {
            in 40..60 -> "中和"
            in 61..100 -> "偏旺"
            else -> "偏弱"
        }
        val ranked = Element.entries.sortedByDescending { chart.fiveElements.elementCount(it) }
        val who = name?.let { "$it：" } ?: ""
        val branches = pillars(chart)
        val interactions = branches.indices.flatMap { i -> (i + 1 until branches.size).map { j -> branches[i] to branches[j] } }
            .mapNotNull { (a, b) -> interaction(a.first, a.second, b.first, b.second) }
        val harmony = interactions.count { it["nature"] == "和谐" }
        val spouse = chart.dayPillar.branch
        return linkedMapOf(
            "dayMaster" to dm.chinese, "dayMasterElement" to dm.element.chinese,
            "patternName" to if (family(monthGod) == "比劫") "建禄格" else "${monthGod.chinese}格",
            "patternQuality" to quality, "dayMasterStrength" to strength,
            "dominantTenGod" to dominant.chinese, "dominantTenGodEnglish" to dominant.name,
            "tenGodDistribution" to distribution.map { (god, at) ->
                linkedMapOf("tenGod" to god.chinese, "count" to at.size, "positions" to at.map { it.first })
            },
            "personality" to dimension(
                "性格底色", "${who}日主${dm.chinese}${dm.element.chinese}，命局${strength}；主导十神${dominant.chinese}，${dominant.description}。",
                "五行" to "${ranked.first().chinese}行最旺，${ranked.last().chinese}行最弱",
                "十神" to distribution.joinToString("、") { "${it.key.chinese}${it.value.size}" }
            ),
            "career" to dimension(
                "事业方向", "${family(dominant)}为用：${CAREER[family(dominant)]}。",
                "格局" to "月令${chart.monthPillar.branch.chinese}，取${monthGod.chinese}"
            ),
            "emotion" to dimension(
                "情感模式", "夫妻宫${spouse.chinese}属${spouse.element.chinese}，" +
                    if (interactions.any { it["pillars"].toString().contains(spouse.chinese) && it["nature"] == "冲突" }) "宫位逢冲，感情宜多包容。"
                    else "宫位安稳，感情重细水长流。",
                "日支" to "${chart.dayPillar.stem.chinese}${spouse.chinese}"
            ),
            "innerWorld" to linkedMapOf(
                "title" to "内心世界", "summary" to "四柱地支之间和谐${harmony}处、冲突${interactions.size - harmony}处。",
                "harmonyCount" to harmony, "conflictCount" to interactions.size - harmony, "interactions" to interactions
            )
        )
    }

    private fun dimension(title: String, summary: String, vararg details: Pair<String, String>) = linkedMapOf(
        "title" to title, "summary" to summary,
        "details" to details.map { linkedMapOf("subtitle" to it.first, "content" to it.second) }
    )

    private fun interaction(aName: String, a: Pillar, bName: String, b: Pillar): Map<String, Any?>? {
        val x = a.branch.type
        val y = b.branch.type
        val (relation, nature) = when {
            Branches.combine(x, y) -> "六合" to "和谐"
            Branches.clash(x, y) -> "六冲" to "冲突"
            Branches.harm(x, y) -> "相害" to "冲突"
            Branches.punish(x, y) -> "相刑" to "冲突"
            else -> return null
        }
        return linkedMapOf(
            "relation" to relation, "name" to "${aName.take(1)}支-${bName.take(1)}支", "pillars" to "${x.chinese}${y.chinese}",
            "nature" to nature,
            "insight" to if (nature == "和谐") "${x.chinese}${y.chinese}${relation}，内外相应" else "${x.chinese}${y.chinese}${relation}，心中易有拉扯"
        )
    }
}
