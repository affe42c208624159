/*
 * Builds a flat, immutable snapshot of a KarmaSummary for the static share image. from() turns
 * nested, nullable level, record, badge and wisdom data into plain fields with defaults, and it
 * stamps the text of the current system date at call time.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaSummary
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** 渲染靜態分享圖所需的資料快照。 */
data class KarmaShareCardData(
    val levelTitle: String?,
    val levelRank: Int?,
    val netScore: Int,
    val totalGoodPoints: Int,
    val todayNetScore: Int,
    val currentStreak: Int,
    val longestStreak: Int,
    val nextLevelTitle: String?,
    val levelProgress: Float,
    val pointsToNext: Int?,
    val recentGoodActions: List<String>,
    val earnedBadges: List<String>,
    val wisdomQuote: String?,
    val wisdomSource: String?,
    val dateText: String,
) {
    companion object {
        /**
         * Zero-padded year, month and day pattern, each part followed by a Chinese unit character.
         */
        private val DATE_FMT = DateTimeFormatter.ofPattern("yyyy年MM月dd日")

        fun from(summary: KarmaSummary): KarmaShareCardData {
            val levelInfo = summary.levelInfo
            // Points left to the next level: a next score of 500 and a current score of 420 give
            // 80. The result is null when there is no level info or no next level, or when the gap
            // is zero or negative.
            val pointsToNext = levelInfo?.let { info ->
                info.nextLevelScore?.let { it - info.currentScore }?.takeIf { it > 0 }
            }
            // Ranks of zero or below become null, and progress is clamped to 0..1, defaulting to
            // 0. Recent actions keep the names of records with positive points, drop repeats while
            // keeping first-seen order, and stop at six. A null list becomes empty.
            return KarmaShareCardData(
                levelTitle = levelInfo?.title,
                levelRank = levelInfo?.rank?.takeIf { it > 0 },
                netScore = summary.netScore,
                totalGoodPoints = summary.totalGoodPoints,
                todayNetScore = summary.todayNetScore,
                currentStreak = summary.currentStreak,
                longestStreak = summary.longestStreak,
                nextLevelTitle = levelInfo?.nextLevelTitle,
                levelProgress = levelInfo?.progress?.toFloat()?.coerceIn(0f, 1f) ?: 0f,
                pointsToNext = pointsToNext,
                recentGoodActions = summary.recentRecords
                    ?.filter { it.points > 0 }
                    ?.map { it.actionTypeName }
                    ?.distinct()
                    ?.take(6)
                    ?: emptyList(),
                earnedBadges = summary.badges?.filter { it.earned }?.map { it.name } ?: emptyList(),
                wisdomQuote = summary.dailyWisdom?.quote,
                wisdomSource = summary.dailyWisdom?.source,
                dateText = LocalDate.now().format(DATE_FMT),
            )
        }
    }
}
