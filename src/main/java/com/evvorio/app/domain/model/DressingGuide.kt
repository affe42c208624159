package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 穿搭指南主模型。
 */
data class DressingGuide(
    @SerializedName(value = "baseTone") val baseTone: DressingBaseTone?,
    @SerializedName(value = "yearlyVariation") val yearlyVariation: DressingVariation?,
    @SerializedName(value = "monthlyVariation") val monthlyVariation: DressingVariation?,
    @SerializedName(value = "dailyVariation") val dailyVariation: DressingVariation?,
    @SerializedName(value = "todaySummary") val todaySummary: String?,
    @SerializedName(value = "outfitMatching") val outfitMatching: OutfitMatching?,
    @SerializedName(value = "scenarios") val scenarios: List<DressingScenario>?,
    @SerializedName(value = "todayTaboo") val todayTaboo: DressingTaboo?,
)
