/*
 * Builds a fixed snapshot of everything a share card shows, read from WenshiViewModel at the
 * moment of sharing. The entry point picks one of three builders based on the view model's
 * selected result tab. Each builder reads that tab's result and fills the shared fields, falling
 * back to secondary values when the preferred ones are null. Each also collects an ordered list of
 * label/value factor lines that holds only non-null entries, and formats the ritual start time
 * with the same HH:mm formatter.
 */
package com.evvorio.app.presentation.ui.screens.wenshi

import java.time.format.DateTimeFormatter

/**
 * 卡片分享——数据快照结构。
 *
 * 从 ViewModel 中提取所有渲染所需的字段。
 */
data class ShareCardData(
    /** 起卦问题（标题行） */
    val question: String,
    /** 起卦体系 tab（0=八字, 1=奇门, 2=情缘） */
    val tabType: Int,
    /** 体系名称 */
    val source: String,
    /** 起卦分类 */
    val category: String?,
    /** 判词 */
    val verdict: String?,
    /** 评分 */
    val score: Int?,
    /** 吉凶等级 */
    val level: String?,
    /** 匹配到的关键词（取 Top 4） */
    val matchedKeywords: List<String>?,
    /** 深度解读指导 */
    val guideText: String?,
    /** 行动建议 */
    val actionAdvice: String?,
    /** 关键因子 (label, value)  e.g. ("日主", "甲木"), ("用神", "火") */
    val factorLines: List<Pair<String, String>>,
    /** 起卦时间戳（HH:mm 格式） */
    val timestamp: String?
) {
    companion object {
        /**
         * One formatter serves all three builders, so a start time of 09:05 renders as "09:05".
         */
        private val TIME_FMT = DateTimeFormatter.ofPattern("HH:mm")

        /**
         * 从 ViewModel 当前状态提取分享卡片数据。
         */
        fun from(vm: WenshiViewModel): ShareCardData = when (vm.selectedResultTab) {
            // Any tab value other than 0, 1 or 2 falls through to the Qimen builder, so an
            // unexpected tab still yields a card.
            0 -> fromBazi(vm)
            1 -> fromQimen(vm)
            2 -> fromLove(vm)
            else -> fromQimen(vm)
        }

        internal fun fromBazi(vm: WenshiViewModel): ShareCardData {
            val result = vm.baziResult
            val interp = result?.baziInterpretation
            val summary = vm.combinedSummary

            // Lines appear in the order of the add calls. Each entry is skipped when its source is
            // null, so a missing interpretation gives an empty list rather than null.
            val factors = buildList {
                // The element is appended to the day master with null treated as empty. So "甲"
                // plus "木" becomes "甲木", and a missing element leaves just "甲".
                interp?.dayMaster?.let { add("日主" to (it + (interp.dayMasterElement ?: ""))) }
                interp?.dayMasterStrength?.let { add("身强弱" to it) }
                interp?.usefulGod?.let { add("用神" to it) }
                interp?.harmfulGod?.let { add("忌神" to it) }
                interp?.dayun?.let { add("大运" to it) }
                interp?.liunian?.let { add("流年" to it) }
                interp?.liuyue?.let { add("流月" to it) }
            }

            // Score, level and advice prefer the combined summary and fall back to the
            // interpretation only when the summary value is null. A blank main text becomes null,
            // so the verdict stays absent rather than empty.
            return ShareCardData(
                question = vm.dangxiaQuestion,
                tabType = 0,
                source = "八字",
                category = result?.category ?: vm.matchedCategory?.categoryName,
                verdict = interp?.verdict ?: result?.getMainText()?.takeIf { it.isNotBlank() },
                score = summary?.overallScore ?: interp?.normalizedScore,
                level = summary?.overallLevel ?: interp?.normalizedScore?.let {
                    // The level is derived from the normalized score only when the summary has no
                    // level and a score exists.
                    fortuneLevelOf(it)
                },
                matchedKeywords = result?.matchedKeywords?.take(4),
                guideText = interp?.interpretationGuide,
                actionAdvice = summary?.actionAdvice ?: interp?.briefSummary,
                factorLines = factors,
                timestamp = vm.ritualStartTimestamp?.format(TIME_FMT)
            )
        }

        internal fun fromQimen(vm: WenshiViewModel): ShareCardData {
            val result = vm.qimenResult
            val interp = result?.qimenInterpretation
            val summary = vm.combinedSummary

            // Door and star come from the interpretation, while direction and element come from
            // the result itself, so a result without an interpretation still contributes those two
            // lines.
            val factors = buildList {
                interp?.primaryDoor?.let { add("值使门" to it) }
                interp?.primaryStar?.let { add("值符星" to it) }
                result?.luckyDirection?.let { add("吉方" to it) }
                result?.luckyElement?.let { add("五行" to it) }
                interp?.zhiFuPalace?.let { add("值符宫" to it) }
                interp?.zhiShiPalace?.let { add("值使宫" to it) }
            }

            return ShareCardData(
                question = vm.dangxiaQuestion,
                tabType = 1,
                source = "奇门",
                category = result?.category ?: vm.matchedCategory?.categoryName,
                verdict = interp?.verdict ?: result?.getMainText()?.takeIf { it.isNotBlank() },
                score = summary?.overallScore ?: interp?.normalizedScore,
                level = summary?.overallLevel ?: interp?.normalizedScore?.let {
                    fortuneLevelOf(it)
                },
                matchedKeywords = result?.matchedKeywords?.take(4),
                guideText = interp?.interpretationGuide,
                actionAdvice = summary?.actionAdvice ?: result?.suitable,
                factorLines = factors,
                timestamp = vm.ritualStartTimestamp?.format(TIME_FMT)
            )
        }

        internal fun fromLove(vm: WenshiViewModel): ShareCardData {
            val loveData = vm.loveMarriageData
            val summary = loveData?.summary
            val taohua = loveData?.taohuaAnalysis

            val factors = buildList {
                taohua?.taohuaType?.let { add("桃花" to it) }
                taohua?.taohuaStrength?.let { add("桃花力" to it) }
                // At most three favorable and then three unfavorable factors are added, each as
                // its own line under a repeated label.
                summary?.favorableFactors?.take(3)?.forEach { add("有利" to it) }
                summary?.unfavorableFactors?.take(3)?.forEach { add("注意" to it) }
            }

            // The category is fixed for this tab, and the verdict and keywords are always null.
            return ShareCardData(
                question = vm.dangxiaQuestion,
                tabType = 2,
                source = "情缘",
                category = "爱情婚姻",
                verdict = null,
                score = summary?.score,
                level = summary?.overallLevel,
                matchedKeywords = null,
                guideText = summary?.timingAnalysis,
                actionAdvice = summary?.suggestion,
                factorLines = factors,
                timestamp = vm.ritualStartTimestamp?.format(TIME_FMT)
            )
        }
    }
}
