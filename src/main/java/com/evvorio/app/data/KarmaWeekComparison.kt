/*
 * Holds two weekly net scores, their change and a trend label, each mapped from its annotated key.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin code can build this with no arguments.
 */
data class KarmaWeekComparison(
    @SerializedName("lastWeekNetScore")
    val lastWeekNetScore: Int = 0,
    @SerializedName("currentWeekNetScore")
    val currentWeekNetScore: Int = 0,
    @SerializedName("scoreChange")
    val scoreChange: Int = 0,
    @SerializedName("trend")
    val trend: String? = null
)
