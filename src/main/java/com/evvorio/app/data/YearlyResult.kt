/*
 * Holds one year's forecast as parsed by Gson, with every field nullable so that absent JSON keys
 * become null.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class YearlyResult(
    @SerializedName("targetYear")
    val targetYear: Int?,
    @SerializedName("yearlyTheme")
    val yearlyTheme: String?,
    @SerializedName("growthFocus")
    val growthFocus: GrowthFocus?,
    @SerializedName("keyMonths")
    val keyMonths: List<KeyMonth>?,
    @SerializedName("luckyElements")
    val luckyElements: LuckyElements?
)
