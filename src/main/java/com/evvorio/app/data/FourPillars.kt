package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 四柱数据
 */
data class FourPillars(
    @SerializedName("yearStem") val yearStem: String?,
    @SerializedName("yearBranch") val yearBranch: String?,
    @SerializedName("monthStem") val monthStem: String?,
    @SerializedName("monthBranch") val monthBranch: String?,
    @SerializedName("dayStem") val dayStem: String?,
    @SerializedName("dayBranch") val dayBranch: String?,
    @SerializedName("hourStem") val hourStem: String?,
    @SerializedName("hourBranch") val hourBranch: String?
)
