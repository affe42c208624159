package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 每日分数（用于图表）
 */
data class KarmaDailyScore(
    @SerializedName("date") val date: String,
    @SerializedName("netScore") val netScore: Int
)
