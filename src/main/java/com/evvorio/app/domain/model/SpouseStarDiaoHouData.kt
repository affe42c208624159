package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * 配偶星调候用神建议。
 */
data class SpouseStarDiaoHouData(
    @SerializedName("spouseElement") val spouseElement: String?,
    @SerializedName("diaoHouGodElement") val diaoHouElement: String?,
    @SerializedName("interpretation") val interpretation: String?,
    @SerializedName("diaoHouYongshen") val hasDiaoHou: Boolean?,
    @SerializedName("birthSeason") val birthSeason: String? = null,
    @SerializedName("seasonElement") val seasonElement: String? = null,
    @SerializedName("needsWarming") val needsWarming: Boolean? = null,
    @SerializedName("needsCooling") val needsCooling: Boolean? = null,
    @SerializedName("diaoHouStem") val diaoHouStem: String? = null,
    @SerializedName("diaoHouBranch") val diaoHouBranch: String? = null,
    @SerializedName("diaoHouStrength") val diaoHouStrength: String? = null,
    @SerializedName("marriageClimateImpact") val marriageClimateImpact: String? = null,
    @SerializedName("suggestions") val suggestions: List<String>? = null
)
