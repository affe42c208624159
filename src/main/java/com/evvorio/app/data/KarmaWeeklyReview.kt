package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 周回顾 */
data class KarmaWeeklyReview(
    @SerializedName("userId") val userId: Long? = null,
    @SerializedName("weekStart") val weekStart: String? = null,
    @SerializedName("weekEnd") val weekEnd: String? = null,
    @SerializedName("totalGoodPoints") val totalGoodPoints: Int = 0,
    @SerializedName("totalEvilPoints") val totalEvilPoints: Int = 0,
    @SerializedName("netScore") val netScore: Int = 0,
    @SerializedName("goodCount") val goodCount: Int = 0,
    @SerializedName("evilCount") val evilCount: Int = 0,
    @SerializedName("topGoodAction") val topGoodAction: KarmaActionItem? = null,
    @SerializedName("topEvilAction") val topEvilAction: KarmaActionItem? = null,
    @SerializedName("dailyScores") val dailyScores: List<KarmaDailyScore>? = null,
    @SerializedName("streakDays") val streakDays: Int = 0,
    @SerializedName("reflection") val reflection: String? = null,
    @SerializedName("systemComment") val systemComment: String? = null,
    @SerializedName("comparison") val comparison: KarmaWeekComparison? = null
)
