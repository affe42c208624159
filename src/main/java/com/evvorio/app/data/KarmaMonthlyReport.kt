package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 月报返回 */
data class KarmaMonthlyReport(
    @SerializedName("userId")
    val userId: Long? = null,
    @SerializedName("month")
    val month: String? = null,
    @SerializedName("totalGoodPoints")
    val totalGoodPoints: Int = 0,
    @SerializedName("totalEvilPoints")
    val totalEvilPoints: Int = 0,
    @SerializedName("netScore")
    val netScore: Int = 0,
    @SerializedName("recordDays")
    val recordDays: Int = 0,
    @SerializedName("totalRecords")
    val totalRecords: Int = 0,
    @SerializedName("goodBreakdown")
    val goodBreakdown: List<KarmaCategoryBreakdown>? = null,
    @SerializedName("evilBreakdown")
    val evilBreakdown: List<KarmaCategoryBreakdown>? = null,
    @SerializedName("topGoodActions")
    val topGoodActions: List<KarmaTopAction>? = null,
    @SerializedName("topEvilActions")
    val topEvilActions: List<KarmaTopAction>? = null,
    @SerializedName("comparison")
    val comparison: KarmaMonthComparison? = null,
    @SerializedName("suggestion")
    val suggestion: String? = null
)
