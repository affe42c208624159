package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 日历单元格
 */
data class KarmaCalendarCell(
    @SerializedName("date") val date: String,
    @SerializedName("netScore") val netScore: Int = 0,
    @SerializedName("goodCount") val goodCount: Int = 0,
    @SerializedName("evilCount") val evilCount: Int = 0,
    @SerializedName("level") val level: Int = 0
)
