package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 单层变化（年/月/日通用）。
 */
data class DressingVariation(
    @SerializedName(value = "period") val period: String?,
    @SerializedName(value = "stem") val stem: String?,
    @SerializedName(value = "element") val element: String?,
    @SerializedName(value = "relation") val relation: String?,
    @SerializedName(value = "fortune") val fortune: String?,
    @SerializedName(value = "suggestedColors") val suggestedColors: List<String>?,
    @SerializedName(value = "cautionColors") val cautionColors: List<String>?,
    @SerializedName(value = "advice") val advice: String?,
)
