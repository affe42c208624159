/*
 * Picks at most one moon-phase or solar-term reminder for a given day and shows it as a
 * notification. todayEntry checks a fixed priority order: full moon and new moon by moon age, then
 * a solar term, then first and last quarter by phase. The template is chosen from the epoch day,
 * so the same date always yields the same text. maybeTrigger takes that entry, skips it if the
 * stored last key and date already match, and otherwise shows it through NotificationHelper. The
 * key and date are recorded in private SharedPreferences only after showing succeeds.
 */
package com.evvorio.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.evvorio.app.domain.utils.MoonPhaseCalculator
import com.evvorio.app.domain.utils.getCurrentSolarTerm
import java.time.LocalDate

/**
 * 天文物资主题推送库（满月 / 新月 / 上下弦月 / 节气）。
 *
 * 触发时机：本地检测今天是否有天文事件 → 是则弹一条，否则不弹。
 *
 * 去重：每个事件 key = `${eventType}_${dateStamp}`，落地 SP 防同一天重复。
 */
object CelestialPushLibrary {

    /**
     * Only the single most recent key and date are kept, so the duplicate check remembers just the
     * last entry shown.
     */
    private const val PREFS = "celestial_push_prefs"
    private const val KEY_LAST_KEY = "last_key"
    private const val KEY_LAST_DATE = "last_date"

    /**
     * Both quarter phases share QUARTER, and the kind's name is sent as the notification type, so
     * the two quarters cannot be told apart by type.
     */
    enum class Kind { FULL_MOON, NEW_MOON, QUARTER, SOLAR_TERM }

    /**
     * The key always contains the date, and maybeTrigger compares it with the stored last key to
     * suppress repeats.
     */
    data class Entry(val key: String, val title: String, val content: String, val kind: Kind)

    // ==================== 文案库 ====================

    private val NEW_MOON_TEMPLATES = listOf(
        "朔月无光" to "今日新月无光，静坐凝神，起一新念。",
        "月始为朔" to "朔月在天，宜清案、书愿、慎言慎行。",
        "一念之初" to "月生一念，你今日想为自己写下什么心愿？"
    )

    private val FIRST_QUARTER_TEMPLATES = listOf(
        "月盈过半" to "上弦月盈，宜行事、积累、坚持一日。",
        "半月生辉" to "月上弦，进而不燥，退而不弃。"
    )

    private val FULL_MOON_TEMPLATES = listOf(
        "月满则圆" to "望月照怀，宜答谢、和解、放下旧执。",
        "月圆望日" to "今夜月圆，你还愿的时候到了。",
        "月光如洗" to "望月无尘，此心可鉴。愿以此光映照来路。"
    )

    private val LAST_QUARTER_TEMPLATES = listOf(
        "月缺待补" to "下弦月，宜内省、整理、去繁就简。",
        "半月渐隐" to "月光半退，宜早眠、少饮、藏而不露。"
    )

    /**
     * Lookup is by the solar term's name, which must match both the names from getCurrentSolarTerm
     * and the keys in isTodayTermDay's table; each value pairs a title suffix with the body text.
     */
    private val SOLAR_TERM_MESSAGES = mapOf(
        "立春" to ("东风解冻" to "一年之计在于春，今日立春，宜起心动念、写下四季所愿。"),
        "雨水" to ("润物无声" to "雨水润泽，宜养脾胃、多饮温汤、去湿气。"),
        "惊蛰" to ("春雷始鸣" to "惊蛰春雷，宜清胸中郁气、启一未竟之事。"),
        "春分" to ("昼夜平分" to "春分之日阴阳等长，宜平衡作息、事事均分。"),
        "清明" to ("天清地明" to "清明气清，宜追远、扫墓、清理旧物。"),
        "谷雨" to ("雨生百谷" to "谷雨已至，宜种植、耕耘、以物寄意。"),
        "立夏" to ("万物并秀" to "夏气始盛，宜早起、护心气、忌大喜大悲。"),
        "小满" to ("物至于此小得盈满" to "小满未溢，宜知足常乐、忌贪多求全。"),
        "芒种" to ("忙种忙收" to "芒种已至，事有急节，宜专注、忌旁骛。"),
        "夏至" to ("日长至极" to "夏至阳极，一阴始生。宜午休、饮温、藏锋。"),
        "小暑" to ("温风至" to "小暑将热，宜早眠晚起、勿贪凉。"),
        "大暑" to ("炎热至极" to "大暑当心防中暑，宜午休、饮温汤、清心火。"),
        "立秋" to ("凉风渐至" to "秋气始降，宜收敛心气、少辛多酸。"),
        "处暑" to ("暑气渐消" to "处暑离热，宜清余热、多水果、慎风寒。"),
        "白露" to ("露凝而白" to "白露天凉，宜添衣、护肺、早卧。"),
        "秋分" to ("昼夜平分" to "秋分阴阳等分，宜均衡饮食、平心静气。"),
        "寒露" to ("露寒将凝" to "寒露侵袭，宜足浴、少寒饮。"),
        "霜降" to ("霜始降临" to "霜降在即，宜温补、护胃、早卧。"),
        "立冬" to ("万物收藏" to "冬始藏气，宜早眠、少动、护肾。"),
        "小雪" to ("初雪将至" to "小雪封天，宜藏、宜静、宜温补。"),
        "大雪" to ("雪盛万物" to "大雪盛藏，宜安居、少远行、多陪伴家人。"),
        "冬至" to ("阴极阳生" to "冬至阴极，一阳始生。宜围炉、慢食、慢事。"),
        "小寒" to ("寒气渐盛" to "小寒欲冷，宜厚衣、护腰腹、慎冷饮。"),
        "大寒" to ("寒极将暖" to "大寒过后即春，宜蓄势、慢工、藏而不发。")
    )

    // ==================== 入口 ====================

    /** 检测今天是否命中天文事件；命中返回 Entry，否则 null */
    fun todayEntry(today: LocalDate = LocalDate.now()): Entry? {
        // Moon age alone decides full and new moon; the phase is consulted only for the quarter
        // checks further down.
        val phase = MoonPhaseCalculator.getMoonPhase(today)
        val age = MoonPhaseCalculator.getMoonAge(today)

        // 满月：月龄 13.61~15.61 天
        if (age in 13.61..15.61) {
            // Index is epoch day modulo template count. For example, epoch day 19723 % 3 = 1 picks
            // the second template. The sign fix matters before 1970, where Kotlin's % on a
            // negative Long returns a negative value (-1 % 3 = -1 → 2).
            val seed = today.toEpochDay()
            val idx = ((seed % FULL_MOON_TEMPLATES.size).toInt()).let { if (it < 0) it + FULL_MOON_TEMPLATES.size else it }
            val (title, content) = FULL_MOON_TEMPLATES[idx]
            return Entry("FULL_$today", title, content, Kind.FULL_MOON)
        }
        // 新月：月龄小于 1.85 天或不小于 27.68 天
        if (age < 1.85 || age >= 27.68) {
            // The new-moon window wraps the end of the lunar cycle, hence the two-sided test on
            // age.
            val seed = today.toEpochDay()
            val idx = ((seed % NEW_MOON_TEMPLATES.size).toInt()).let { if (it < 0) it + NEW_MOON_TEMPLATES.size else it }
            val (title, content) = NEW_MOON_TEMPLATES[idx]
            return Entry("NEW_$today", title, content, Kind.NEW_MOON)
        }

        // 节气：今天是节气日（带容差 1 天）
        val term = getCurrentSolarTerm()
        val termTpl = SOLAR_TERM_MESSAGES[term.name]
        if (termTpl != null && isTodayTermDay(today, term.name)) {
            val (title, content) = termTpl
            // Solar terms are checked before quarters, so a quarter moon on a term day yields the
            // term entry. The title is the term name joined with the template title.
            return Entry("TERM_${term.name}_$today", "${term.name}·$title", content, Kind.SOLAR_TERM)
        }

        // 上下弦月
        if (phase == MoonPhaseCalculator.MoonPhase.FIRST_QUARTER) {
            val seed = today.toEpochDay()
            val idx = ((seed % FIRST_QUARTER_TEMPLATES.size).toInt()).let { if (it < 0) it + FIRST_QUARTER_TEMPLATES.size else it }
            val (title, content) = FIRST_QUARTER_TEMPLATES[idx]
            return Entry("FQ_$today", title, content, Kind.QUARTER)
        }
        if (phase == MoonPhaseCalculator.MoonPhase.LAST_QUARTER) {
            val seed = today.toEpochDay()
            val idx = ((seed % LAST_QUARTER_TEMPLATES.size).toInt()).let { if (it < 0) it + LAST_QUARTER_TEMPLATES.size else it }
            val (title, content) = LAST_QUARTER_TEMPLATES[idx]
            return Entry("LQ_$today", title, content, Kind.QUARTER)
        }
        // No full or new moon, matching term day or quarter phase gives null, and maybeTrigger
        // then does nothing.
        return null
    }

    /** 触发（校验去重 + 通知栏弹出）。返回 true 表示已弹出。 */
    fun maybeTrigger(context: Context, today: LocalDate = LocalDate.now()): Boolean {
        val entry = todayEntry(today) ?: return false
        val sp = prefs(context)
        val lastKey = sp.getString(KEY_LAST_KEY, null)
        val lastDate = sp.getString(KEY_LAST_DATE, null)
        // A repeat is detected only when both the stored key and the stored date equal today's
        // values.
        if (lastKey == entry.key && lastDate == today.toString()) {
            return false // 已推过
        }
        try {
            NotificationHelper.createChannel(context)
            NotificationHelper.show(
                context,
                com.evvorio.app.data.MqttPushMessage(
                    id = today.toEpochDay(),
                    title = entry.title,
                    content = entry.content,
                    type = entry.kind.name,
                    priority = "NORMAL",
                    timestamp = System.currentTimeMillis()
                )
            )
            // Prefs are written only after show returns without throwing. After a failure nothing
            // is recorded, so a later call for the same day tries again.
            sp.edit {
                putString(KEY_LAST_KEY, entry.key)
                putString(KEY_LAST_DATE, today.toString())
            }
            AppLogger.d("[CelestialPush] triggered ${entry.kind} — ${entry.title}")
            return true
        } catch (e: Exception) {
            AppLogger.e("[CelestialPush] trigger failed", e)
            return false
        }
    }

    // ==================== helpers ====================

    /** 节气日容差：当天（节气换算日可能在 ±1 天） */
    private fun isTodayTermDay(today: LocalDate, termName: String): Boolean {
        // 固定节气日期表，与当天相差不超过 1 天即视为命中
        val map = mapOf(
            "小寒" to (1 to 6), "大寒" to (1 to 20),
            "立春" to (2 to 4), "雨水" to (2 to 19),
            "惊蛰" to (3 to 6), "春分" to (3 to 21),
            "清明" to (4 to 5), "谷雨" to (4 to 20),
            "立夏" to (5 to 6), "小满" to (5 to 21),
            "芒种" to (6 to 6), "夏至" to (6 to 21),
            "小暑" to (7 to 7), "大暑" to (7 to 23),
            "立秋" to (8 to 8), "处暑" to (8 to 23),
            "白露" to (9 to 8), "秋分" to (9 to 23),
            "寒露" to (10 to 8), "霜降" to (10 to 23),
            "立冬" to (11 to 7), "小雪" to (11 to 22),
            "大雪" to (12 to 7), "冬至" to (12 to 22)
        )
        // A name missing from the table never counts as a term day.
        val (m, d) = map[termName] ?: return false
        // The term date is built in today's year. For a table entry of month 3, day 21, days 20,
        // 21 and 22 of that month give diff -1, 0 and 1, all hits.
        val termDay = LocalDate.of(today.year, m, d)
        val diff = today.toEpochDay() - termDay.toEpochDay()
        return diff in -1..1
    }

    /**
     * MODE_PRIVATE keeps the duplicate-check state readable only by this app.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
