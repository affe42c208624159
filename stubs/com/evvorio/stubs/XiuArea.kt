/** Stands in for the app's API server: the 28 lunar mansions (/xiu/{name}, /xiu/daily-sign, /xiu/share-template). */
package com.evvorio.stubs

import com.evvorio.stubs.StubServer.Companion.ok
import java.net.URLDecoder
import java.time.LocalDate
import java.time.format.DateTimeParseException

/** One mansion: the name, its full name (name + 七曜 + 禽), pinyin, whether it is auspicious, its modern constellation. */
class Xiu(val index: Int, val name: String, val fullName: String, val pinyin: String, val auspicious: Boolean, val modern: String) {
    val qiYao: String get() = fullName.substring(1, 2)
    val qinAnimal: String get() = fullName.substring(2)

    /** The 七曜's element: 日 counts as 火 and 月 as 水. */
    val element: String get() = when (qiYao) {
        "日" -> "火"
        "月" -> "水"
        else -> qiYao
    }
    val direction: String get() = listOf("东方", "北方", "西方", "南方")[index / 7]
    val sixiang: String get() = listOf("苍龙", "玄武", "白虎", "朱雀")[index / 7]
}

/** The 28 mansions in order from 角, and the day each one is on duty. */
object Mansions {
    val ALL = listOf(
        "角角木蛟jiao吉室女座", "亢亢金龙kang凶室女座", "氐氐土貉di凶天秤座", "房房日兔fang吉天蝎座", "心心月狐xin凶天蝎座",
        "尾尾火虎wei吉天蝎座", "箕箕水豹ji吉人马座", "斗斗木獬dou吉人马座", "牛牛金牛niu凶摩羯座", "女女土蝠nv凶宝瓶座",
        "虚虚日鼠xu凶宝瓶座", "危危月燕wei凶飞马座", "室室火猪shi吉飞马座", "壁壁水貐bi吉仙女座", "奎奎木狼kui凶仙女座",
        "娄娄金狗lou吉白羊座", "胃胃土雉wei吉白羊座", "昴昴日鸡mao凶金牛座", "毕毕月乌bi吉金牛座", "觜觜火猴zi凶猎户座",
        "参参水猿shen吉猎户座", "井井木犴jing吉双子座", "鬼鬼金羊gui凶巨蟹座", "柳柳土獐liu凶长蛇座", "星星日马xing凶长蛇座",
        "张张月鹿zhang吉长蛇座", "翼翼火蛇yi凶巨爵座", "轸轸水蚓zhen吉乌鸦座"
    ).mapIndexed { i, row ->
        val pinyin = row.drop(4).takeWhile { it in 'a'..'z' }
        val rest = row.drop(4 + pinyin.length)
        Xiu(i, row.substring(0, 1), row.substring(1, 4), pinyin, rest.startsWith("吉"), rest.drop(1))
    }

    fun byName(name: String): Xiu? = ALL.firstOrNull { it.name == name || it.fullName == name }

    /**
     * The mansion on duty on [date]. The cycle follows the weekdays by 七曜 (角, a 木 mansion, on a Thursday); the
     * stand-in takes 1970-01-01, a Thursday, as a 角 day.
     */
    fun onDuty(date: LocalDate): Xiu = ALL[Math.floorMod(date.toEpochDay(), 28L).toInt()]

    fun nextDuty(xiu: Xiu, from: LocalDate): LocalDate =
        from.plusDays(Math.floorMod(xiu.index - Math.floorMod(from.toEpochDay(), 28L).toInt(), 28).toLong())
}

/** GET /xiu/daily-sign, /xiu/share-template and /xiu/{name} (all without login). */
object XiuArea : StubArea {
    private val WEEKDAYS = mapOf("木" to "星期四", "金" to "星期五", "土" to "星期六", "日" to "星期日", "月" to "星期一", "火" to "星期二", "水" to "星期三")
    private val RELATIONS = mapOf(0 to "BIHE", 1 to "WO_SHENG", 2 to "WO_KE", 3 to "KE_ME", 4 to "SHENG_ME")
    private val RELATION_NAMES = mapOf("BIHE" to "比和", "WO_SHENG" to "我生宿", "WO_KE" to "我克宿", "KE_ME" to "宿克我", "SHENG_ME" to "宿生我")

    override fun install(server: StubServer) {
        server.get("/xiu/daily-sign", auth = false) { call -> ok(dailySign(call)) }
        server.get("/xiu/share-template", auth = false) { call ->
            val xiu = Mansions.byName(call.query["xiuName"].orEmpty()) ?: throw StubError(404, "星宿不存在")
            ok(
                linkedMapOf(
                    "bgImageUrl" to null, "beastImageUrl" to null, "xiuName" to xiu.name, "fullName" to xiu.fullName,
                    "qinAnimal" to xiu.qinAnimal, "element" to xiu.element,
                    "signText" to "${xiu.fullName} · ${xiu.direction}${xiu.sixiang} · ${if (xiu.auspicious) "吉" else "凶"}宿"
                )
            )
        }
        // Registered last, so the fixed paths above win over this one.
        server.get("/xiu/{name}", auth = false) { call ->
            val name = URLDecoder.decode(call.pathParams.getValue("name"), "UTF-8")
            val xiu = Mansions.byName(name) ?: throw StubError(404, "星宿不存在")
            ok(detail(xiu, date(call.query["date"])))
        }
    }

    private fun date(text: String?): LocalDate = try {
        text?.let { LocalDate.parse(it) } ?: LocalDate.now()
    } catch (e: DateTimeParseException) {
        throw StubError(400, "日期格式应为 yyyy-MM-dd")
    }

    /** The mansion's detail; its sections are built from the mansion and [date]. */
    fun detail(xiu: Xiu, date: LocalDate): Map<String, Any?> {
        val duty = Mansions.onDuty(date) == xiu
        val nextDuty = Mansions.nextDuty(xiu, date)
        val place = xiu.index % 7 + 1
        return linkedMapOf(
            "name" to xiu.name, "pinyin" to xiu.pinyin, "fullName" to xiu.fullName, "sixiang" to xiu.sixiang,
            "element" to xiu.element, "qinAnimal" to xiu.qinAnimal, "qiYao" to xiu.qiYao, "auspicious" to xiu.auspicious,
            "suitable" to if (xiu.auspicious) "${xiu.name}宿值日，宜出行、会友、营造" else null,
            "avoid" to if (xiu.auspicious) null else "${xiu.name}宿值日，忌远行、动土、争讼",
            "description" to "${xiu.fullName}，${xiu.direction}${xiu.sixiang}七宿之第${place}宿，${if (xiu.auspicious) "吉" else "凶"}宿。",
            "distarModern" to xiu.modern, "modernConstellation" to xiu.modern, "magnitude" to null, "isTodayDuty" to duty,
            "contentBlocks" to linkedMapOf(
                "DUTY" to block(if (duty) "今日${date}正值${xiu.fullName}值日。" else "${xiu.fullName}下次值日在${nextDuty}。", null),
                "QIN_PERSONALITY" to block("${xiu.fullName}：${xiu.qiYao}曜，禽为${xiu.qinAnimal}，属${xiu.element}。", null),
                "ASTRONOMY" to block("${xiu.name}宿在${xiu.direction}${xiu.sixiang}，今属${xiu.modern}。", null),
                "CALENDAR" to block("二十八宿以七曜纪日，${xiu.name}宿逢${WEEKDAYS[xiu.qiYao]}值日，二十八日一周。", null)
            )
        )
    }

    private fun block(body: String, sourceRef: String?) = linkedMapOf("body" to body, "sourceRef" to sourceRef)

    /**
     * The sign of the day's mansion. The day master element is `dayMasterElement`, or else the element of the birth
     * day's stem; without either the sign is generic.
     */
    private fun dailySign(call: StubCall): Map<String, Any?> {
        val date = date(call.query["date"])
        val xiu = Mansions.onDuty(date)
        val master = call.query["dayMasterElement"]?.let { Ganzhi.ELEMENTS.indexOf(it).takeIf { i -> i >= 0 } }
            ?: call.query["birthDate"]?.let { Ganzhi.stemElement(Ganzhi.stem(date(it))) }
        val relation = master?.let { RELATIONS.getValue(Ganzhi.relation(it, Ganzhi.ELEMENT_NAMES.indexOf(xiu.element))) } ?: "GENERIC"
        val mood = when {
            relation == "KE_ME" || (!xiu.auspicious && relation == "WO_SHENG") -> "CHALLENGING"
            xiu.auspicious && relation in setOf("BIHE", "SHENG_ME", "GENERIC") -> "FAVORABLE"
            else -> "NEUTRAL"
        }
        val withYou = RELATION_NAMES[relation]?.let { "，与日主$it" } ?: ""
        return linkedMapOf(
            "xiuName" to xiu.name, "xiuFullName" to xiu.fullName, "xiuElement" to xiu.element,
            "xiuCategory" to "${xiu.direction}${xiu.sixiang} · ${if (xiu.auspicious) "吉" else "凶"}宿",
            "xiuAuspicious" to xiu.auspicious, "relation" to relation,
            "headline" to "${xiu.fullName}值日$withYou",
            "advice" to when (mood) {
                "FAVORABLE" -> "${xiu.name}宿吉临，宜主动行事"
                "CHALLENGING" -> "${xiu.name}宿${if (xiu.auspicious) "虽吉" else "不吉"}，宜守不宜攻"
                else -> "${xiu.name}宿平和，按部就班"
            },
            "mood" to mood, "strengthBased" to false, "dayMasterStrength" to null, "contentVersion" to 1,
            "date" to date.toString()
        )
    }
}
