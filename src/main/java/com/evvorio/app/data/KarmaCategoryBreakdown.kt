package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 分类统计
 */
data class KarmaCategoryBreakdown(
    @SerializedName("subCategory") val subCategory: String? = null,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("points") val points: Int = 0,
    @SerializedName("percentage") val percentage: Double = 0.0
)
