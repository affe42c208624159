/*
 * Works out a Chinese date-selection verdict for calendar days: each date maps to one of the
 * twelve day officers (JianchuGod) and one of the 28 lunar mansions (XiuConstellation). calculate
 * combines the two into a ZeriResult with a summary text and a warning text. The month, search and
 * filter methods each walk dates one day at a time and call calculate for every day. The rating
 * and activity methods only read a finished ZeriResult. The class keeps no state, so calls may
 * come in any order.
 */
package com.evvorio.app.calculation

import com.evvorio.app.domain.model.JianchuGod
import com.evvorio.app.domain.model.XiuConstellation
import com.evvorio.app.domain.model.ZeriResult
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 择日引擎计算器
 * 
 * 整合建除十二神、二十八星宿和干支计算
 */
class ZeriCalculator {
    
    /**
     * 计算指定日期的择日结果
     */
    fun calculate(date: LocalDate): ZeriResult {
        val jianchuGod = calculateJianchu(date)
        val xiuConstellation = calculateXiuConstellation(date)
        // A day counts as auspicious only when both the officer and the mansion are auspicious.
        val isAuspicious = jianchuGod.isAuspicious && xiuConstellation.isAuspicious
        
        // 生成摘要和注意事项
        val summary = generateSummary(jianchuGod, xiuConstellation)
        val warning = generateWarning(jianchuGod, xiuConstellation)
        
        // The arguments are positional, so their order must match ZeriResult's constructor.
        return ZeriResult(
            date,
            jianchuGod,
            xiuConstellation,
            isAuspicious,
            summary,
            warning
        )
    }
    
    /**
     * 计算建除十二神
     * 
     * 用地支月建与 `ChineseCalendar.getDayBranchIndex` 的地支序号作差，
     * 再映射到十二建。
     */
    private fun calculateJianchu(date: LocalDate): JianchuGod {
        // 使用节气判定月建
        val monthIndex = ChineseCalendar.getMonthBranchBySolarTerm(
            date.year,
            date.monthValue,
            date.dayOfMonth
        )
        // 当日日支与月建相差的地支步数
        val dayBranchIdx = ChineseCalendar.getDayBranchIndex(date.year, date.monthValue, date.dayOfMonth)
        // Adding 12 keeps the remainder non-negative as long as both indices lie in 0..11; for
        // example, day branch 1 and month branch 3 give (1 - 3 + 12) % 12 = 10.
        val relativeIndex = (dayBranchIdx - monthIndex + 12) % 12
        // The result depends on JianchuGod declaring its twelve entries in cycle order, with the
        // month's own branch at index 0.
        return JianchuGod.entries[relativeIndex]
    }
    
    /**
     * 计算二十八星宿
     * 
     * 以 2000-01-01 为参考日，距参考日的天数加偏移 10 后对 28 取模。
     */
    private fun calculateXiuConstellation(date: LocalDate): XiuConstellation {
        val reference = java.time.LocalDate.of(2000, 1, 1)  // 参考日：2000-01-01
        val days = ChronoUnit.DAYS.between(reference, date)
        // 用"加号取模"保证参考日之前的日期下标也始终非负
        val index = (((days + 10) % 28) + 28) % 28
        // Kotlin's % keeps the sign of the dividend, hence the extra +28; for example, 2000-01-19
        // gives days 18 and index (28 % 28) = 0, while 1999-12-12 gives days -20, then -10, then
        // index 18. This relies on XiuConstellation declaring exactly 28 entries in cycle order.
        return XiuConstellation.entries[index.toInt()]
    }
    
    /**
     * 生成择日建议摘要
     */
    private fun generateSummary(
        jianchu: JianchuGod,
        xiu: XiuConstellation
    ): String {
        val parts = mutableListOf<String>()
        
        // 建除摘要
        parts.add("今日${jianchu.chinese}${if (jianchu.isAuspicious) "吉" else "凶"}")
        
        // 二十八星宿摘要
        parts.add("${xiu.chinese}宿${if (xiu.isAuspicious) "吉" else "凶"}")
        
        // The summary always has exactly two parts, the officer part first, joined by a full-width
        // comma.
        return parts.joinToString("，")
    }
    
    /**
     * 生成注意事项
     */
    private fun generateWarning(
        jianchu: JianchuGod,
        xiu: XiuConstellation
    ): String {
        val warnings = mutableListOf<String>()
        
        if (!jianchu.isAuspicious) {
            warnings.add("忌${jianchu.avoid}")
        }
        
        if (!xiu.isAuspicious) {
            warnings.add("${xiu.chinese}宿${xiu.avoid}")
        }
        
        // Only the inauspicious side adds a warning, so a bad officer with a good mansion yields
        // just the single "忌…" entry.
        return if (warnings.isEmpty()) "诸事皆宜" else warnings.joinToString("，")
    }
    
    /**
     * 计算指定日期范围的择日信息
     * @param year 年份
     * @param month 月份（1-12）
     * @return 整月日期的择日结果列表
     */
    fun calculateMonth(year: Int, month: Int): List<ZeriResult> {
        val startDate = LocalDate.of(year, month, 1)
        // Going to the first of the next month and back one day gives the true last day, such as
        // 2024-02-29 in a leap year; a month outside 1..12 makes LocalDate.of throw.
        val endDate = startDate.plusMonths(1).minusDays(1)
        
        val results = mutableListOf<ZeriResult>()
        var currentDate = startDate
        
        // The end date is inclusive, so every day of the month gets a result, in date order.
        while (!currentDate.isAfter(endDate)) {
            results.add(calculate(currentDate))
            currentDate = currentDate.plusDays(1)
        }
        
        return results
    }
    
    /**
     * 查找下一个良辰吉日
     * @param fromDate 起始日期
     * @param maxDays 最大搜索天数
     * @return 第一个吉日，如果没找到返回 null
     */
    fun findNextGoodDay(fromDate: LocalDate, maxDays: Int = 30): LocalDate? {
        var currentDate = fromDate
        // fromDate itself is checked first, covering fromDate through fromDate + maxDays - 1; a
        // maxDays of 0 or less returns null at once.
        for (i in 0 until maxDays) {
            val result = calculate(currentDate)
            // The test uses ZeriResult's own isGoodDay, not the isAuspicious value computed in
            // calculate.
            if (result.isGoodDay) {
                return currentDate
            }
            currentDate = currentDate.plusDays(1)
        }
        return null
    }
    
    /**
     * 获取吉凶等级
     */
    fun getFortuneLevel(result: ZeriResult): String {
        val jianchu = result.jianchuGod
        val xiu = result.xiuConstellation
        
        // The order of the branches matters: KAI with an auspicious mansion has to be caught
        // before the general "吉" case, and "平" covers the case where exactly one side is
        // auspicious.
        return when {
            jianchu == JianchuGod.KAI && xiu.isAuspicious -> "大吉"
            jianchu.isAuspicious && xiu.isAuspicious -> "吉"
            !jianchu.isAuspicious && !xiu.isAuspicious -> "凶"
            else -> "平"
        }
    }
    
    /**
     * 获取适合当日进行的活动列表
     */
    fun getSuitableActivities(result: ZeriResult): List<String> {
        // The text is split on the enumeration comma "、", and distinct keeps the first occurrence,
        // so officer items come before mansion items; an empty string still adds one empty
        // element.
        val activities = mutableListOf<String>()
        
        // 根据建除神添加活动
        activities.addAll(result.jianchuGod.suitable.split("、"))
        
        // 根据二十八星宿添加活动
        activities.addAll(result.xiuConstellation.suitable.split("、"))
        
        // 去重
        return activities.distinct()
    }
    
    /**
     * 获取不宜进行的活动列表
     */
    fun getAvoidActivities(result: ZeriResult): List<String> {
        // Built the same way as getSuitableActivities, but from the avoid strings.
        val activities = mutableListOf<String>()
        
        // 根据建除神添加禁忌
        activities.addAll(result.jianchuGod.avoid.split("、"))
        
        // 根据二十八星宿添加禁忌
        activities.addAll(result.xiuConstellation.avoid.split("、"))
        
        // 去重
        return activities.distinct()
    }
    
    /**
     * 从起始日期起查找适合特定活动类型的日期
     */
    fun findSuitableDatesForActivity(
        fromDate: LocalDate,
        activity: ActivityType,
        days: Int = 30
    ): List<ZeriResult> {
        val results = mutableListOf<ZeriResult>()
        var currentDate = fromDate
        
        // Matching days are collected in date order; a days value of 0 or less returns an empty
        // list.
        for (i in 0 until days) {
            val result = calculate(currentDate)
            if (isSuitableForActivity(result, activity)) {
                results.add(result)
            }
            currentDate = currentDate.plusDays(1)
        }
        
        return results
    }
    
    /**
     * 判断某天是否适合特定活动
     */
    private fun isSuitableForActivity(result: ZeriResult, activity: ActivityType): Boolean {
        val jianchu = result.jianchuGod
        val xiu = result.xiuConstellation
        
        // As an expression, this when must have a branch for every ActivityType.
        return when (activity) {
            // contains is a substring test on the officer's avoid text; the mansion's avoid text
            // is never checked here.
            ActivityType.MARRIAGE -> {
                // 结婚：适合成、开、除神 + 吉宿，忌讳嫁娶
                jianchu in listOf(JianchuGod.CHENG, JianchuGod.KAI, JianchuGod.CHU) &&
                xiu.isAuspicious &&
                !jianchu.avoid.contains("嫁娶")
            }
            ActivityType.FUNERAL -> {
                // 安葬：适合收、闭、平、破神 + 吉宿，忌讳安葬
                jianchu in listOf(JianchuGod.SHOU, JianchuGod.BI, JianchuGod.PING, JianchuGod.PO) &&
                xiu.isAuspicious &&
                !jianchu.avoid.contains("安葬")
            }
            // Construction ignores the mansion entirely and decides on the officer alone.
            ActivityType.CONSTRUCTION -> {
                // 动土建筑：适合满、平、定、执、危、收神，忌讳动土
                jianchu in listOf(JianchuGod.MAN, JianchuGod.PING, JianchuGod.DING,
                                 JianchuGod.ZHI, JianchuGod.WEI, JianchuGod.SHOU) &&
                !jianchu.avoid.contains("动土")
            }
            // Meetings and travel require particular mansions rather than any auspicious one.
            ActivityType.MEETING -> {
                // 会议：适合成、开、除、定神 + 斗、角、参宿
                jianchu in listOf(JianchuGod.CHENG, JianchuGod.KAI, JianchuGod.CHU, JianchuGod.DING) &&
                xiu in listOf(XiuConstellation.DOU, XiuConstellation.JIAO, XiuConstellation.CAN)
            }
            ActivityType.TRAVEL -> {
                // 出行：适合建、开、成、除、满神 + 指定星宿
                jianchu in listOf(JianchuGod.JIAN, JianchuGod.KAI, JianchuGod.CHENG,
                                 JianchuGod.CHU, JianchuGod.MAN) &&
                xiu in listOf(XiuConstellation.YI, XiuConstellation.JI, XiuConstellation.CAN, XiuConstellation.JIAO)
            }
        }
    }
}
