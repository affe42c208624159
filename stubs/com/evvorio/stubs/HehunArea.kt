/**
 * Stands in for the app's API server: Bazi marriage matching (/bazi/hehun). Both charts are cast with the app's own
 * BaziCalculator; the dimensions score the branch relations (六合, 三合, 六冲, 六害), the 天干五合 of the day stems,
 * the day masters' elements, the element balance and the year 纳音, and the total gives the level.
 */
package com.evvorio.stubs

import com.evvorio.app.calculation.BaziCalculator
import com.evvorio.app.domain.model.BaziChart
import com.evvorio.app.domain.model.enums.Element
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.stubs.StubServer.Companion.ok

/** The 纳音 of the sixty stem-branch pairs, two pairs to a name, from 甲子/乙丑 on. */
private val NAYIN = listOf(
    "海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土", "白蜡金", "杨柳木",
    "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土", "金箔金",
    "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水"
)

private fun nayin(chart: BaziChart): String {
    val stem = chart.yearPillar.stem.type.index
    val branch = chart.yearPillar.branch.type.index
    // The sexagenary index n has n % 10 == stem and n % 12 == branch.
    val n = (0 until 60).first { it % 10 == stem && it % 12 == branch }
    return NAYIN[n / 2]
}

/** The element a 纳音 name belongs to (its last character). */
private fun nayinElement(name: String) = Element.entries.first { it.chinese == name.takeLast(1) }

private fun pillar(p: com.evvorio.app.domain.model.Pillar) = p.stem.type.chinese + p.branch.type.chinese

private fun person(chart: BaziChart) = linkedMapOf(
    "yearPillar" to pillar(chart.yearPillar), "monthPillar" to pillar(chart.monthPillar),
    "dayPillar" to pillar(chart.dayPillar), "hourPillar" to pillar(chart.hourPillar),
    "dayMasterElement" to chart.dayMaster.element.chinese, "yearNaYin" to nayin(chart)
)

/** One dimension: its score (positive good, negative bad, 0 neutral) and why. */
private fun dimension(name: String, score: Int, description: String) =
    linkedMapOf("name" to name, "score" to score, "description" to description, "positive" to (score > 0))

private fun branchDimension(name: String, a: com.evvorio.app.domain.model.Branch, b: com.evvorio.app.domain.model.Branch): Map<String, Any> {
    val x = a.type
    val y = b.type
    return when {
        Branches.combine(x, y) -> dimension(name, 10, "${x.chinese}${y.chinese}六合，情投意合")
        x.index % 4 == y.index % 4 && x != y -> dimension(name, 8, "${x.chinese}${y.chinese}三合，志同道合")
        Branches.clash(x, y) -> dimension(name, -10, "${x.chinese}${y.chinese}相冲，易生争执")
        Branches.harm(x, y) -> dimension(name, -6, "${x.chinese}${y.chinese}相害，暗生嫌隙")
        Branches.punish(x, y) -> dimension(name, -4, "${x.chinese}${y.chinese}相刑，需多包容")
        else -> dimension(name, 0, "${x.chinese}${y.chinese}无冲无合，平稳")
    }
}

private fun elementDimension(name: String, a: Element, b: Element): Map<String, Any> = when {
    Elements.feeds(a, b) || Elements.feeds(b, a) -> dimension(name, 8, "${a.chinese}${b.chinese}相生，彼此滋养")
    a == b -> dimension(name, 4, "同为${a.chinese}，性情相近")
    else -> dimension(name, -6, "${a.chinese}${b.chinese}相克，需互相体谅")
}

/** POST /bazi/hehun. */
object HehunArea : StubArea {
    override fun install(server: StubServer) {
        server.post("/bazi/hehun", auth = false) { call ->
            val calculator = BaziCalculator()
            val male = calculator.calculate(call.date("person1BirthDate"), call.time("person1BirthTime"), Gender.MALE)
            val female = calculator.calculate(call.date("person2BirthDate"), call.time("person2BirthTime"), Gender.FEMALE)
            val maleStem = male.dayPillar.stem.type.index
            val femaleStem = female.dayPillar.stem.type.index
            // Each element the one chart lacks and the other has counts as a complement.
            val complement = Element.entries.count {
                (male.fiveElements.elementCount(it) == 0 && female.fiveElements.elementCount(it) > 0) ||
                    (female.fiveElements.elementCount(it) == 0 && male.fiveElements.elementCount(it) > 0)
            }
            val dims = listOf(
                branchDimension("生肖", male.yearPillar.branch, female.yearPillar.branch),
                branchDimension("夫妻宫", male.dayPillar.branch, female.dayPillar.branch),
                branchDimension("月令", male.monthPillar.branch, female.monthPillar.branch),
                branchDimension("时柱", male.hourPillar.branch, female.hourPillar.branch),
                if (Math.abs(maleStem - femaleStem) == 5) {
                    dimension("日干", 10, "${male.dayMaster.type.chinese}${female.dayMaster.type.chinese}天干五合")
                } else elementDimension("日干", male.dayMaster.element, female.dayMaster.element),
                elementDimension("纳音", nayinElement(nayin(male)), nayinElement(nayin(female))),
                if (complement > 0) dimension("五行互补", 3 * complement, "五行互补${complement}处")
                else dimension("五行互补", 0, "五行各自齐备或同缺，无互补")
            )
            val score = (60 + dims.sumOf { it["score"] as Int }).coerceIn(0, 100)
            val level = when {
                score >= 85 -> "上等婚"
                score >= 70 -> "中上婚"
                score >= 60 -> "中等婚"
                else -> "下等婚"
            }
            val good = dims.filter { (it["score"] as Int) > 0 }
            val bad = dims.filter { (it["score"] as Int) < 0 }
            ok(
                linkedMapOf(
                    "score" to score, "level" to level, "person1" to person(male), "person2" to person(female),
                    "dimensions" to dims,
                    "highlights" to (good + bad).map { linkedMapOf("description" to it["description"], "positive" to it["positive"]) },
                    "summary" to "男命${pillar(male.dayPillar)}日、女命${pillar(female.dayPillar)}日，" +
                        "吉${good.size}项、凶${bad.size}项，合婚${score}分，属${level}。"
                )
            )
        }
    }
}
