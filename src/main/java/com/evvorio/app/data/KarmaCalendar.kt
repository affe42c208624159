package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 日历视图
 */
data class KarmaCalendar(
    @SerializedName("year") val year: Int,
    @SerializedName("month") val month: Int,
    @SerializedName("cells") val cells: List<KarmaCalendarCell>
)
