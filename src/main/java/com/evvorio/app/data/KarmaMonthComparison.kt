package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 环比对比 */
data class KarmaMonthComparison(
    @SerializedName("lastMonthNetScore")
    val lastMonthNetScore: Int = 0,
    @SerializedName("currentMonthNetScore")
    val currentMonthNetScore: Int = 0,
    @SerializedName("scoreChange")
    val scoreChange: Int = 0,
    @SerializedName("trend")
    val trend: String? = null
)
