/*
 * Builds a read-only share-card snapshot from FortuneAnalysisData: from copies the overall fields,
 * derives categories, day master and top activities, and takes note and guidance text from
 * FortuneViewModel.
 */
package com.evvorio.app.presentation.ui.screens.fortune

import com.evvorio.app.domain.model.FortuneAnalysisData
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** 分享卡片使用的只读展示模型。 */
data class FortuneShareCardData(
    val date: String,
    val userName: String?,
    val overallScore: Int?,
    val overallLevel: String?,
    val summary: String?,
    val fortuneQuote: String?,
    val dayMaster: String?,
    val categories: List<Triple<String, Int?, String?>>,
    val topFavorable: String?,
    val topUnfavorable: String?,
    val favorableNote: String?,
    val guidance: String
) {
    companion object {
        fun from(data: FortuneAnalysisData, userName: String?): FortuneShareCardData {
            // Only categories present in the analysis are added, always in the order shown; if all
            // four are null the list is empty.
            val categories = buildList {
                data.careerFortune?.let { add(Triple("事业", it.totalScore, it.level)) }
                data.wealthFortune?.let { add(Triple("财运", it.totalScore, it.level)) }
                data.loveFortune?.let { add(Triple("感情", it.totalScore, it.level)) }
                data.healthFortune?.let { add(Triple("健康", it.totalScore, it.level)) }
            }
            return FortuneShareCardData(
                date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy年M月d日")),
                userName = userName?.takeIf { it.isNotBlank() },
                overallScore = data.overallScore,
                overallLevel = data.overallLevel,
                summary = data.summary,
                fortuneQuote = data.fortuneQuote,
                dayMaster = data.dayMaster?.let {
                    "${it.stem ?: ""}${it.element ?: ""}".ifBlank { null }
                },
                categories = categories,
                topFavorable = data.todayFavorable
                    ?.maxByOrNull { it.score ?: 0 }
                    ?.activity,
                topUnfavorable = data.todayUnfavorable
                    ?.firstOrNull { !it.suggestion.isNullOrBlank() }
                    ?.activity,
                favorableNote = FortuneViewModel.favorableEmptyNote(
                    data.favorableNote,
                    !data.todayUnfavorable.isNullOrEmpty()
                ),
                guidance = FortuneViewModel.guidanceText(data.overallLevel)
            )
        }
    }
}
