/*
 * Carries a personality reading made of five-element traits, a ten-god profile, temperament text,
 * strengths, challenges and guidance tips, with each property bound to its JSON key through Gson.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and has no default, so readers must handle null for any key missing
 * from the parsed JSON.
 */
data class PersonalityResult(
    @SerializedName("fiveElementProfile") val fiveElementProfile: List<FiveElementTrait>?,
    @SerializedName("tenGodProfile") val tenGodProfile: TenGodProfile?,
    @SerializedName("temperamentType") val temperamentType: String?,
    @SerializedName("temperamentDescription") val temperamentDescription: String?,
    @SerializedName("strengths") val strengths: List<String>?,
    @SerializedName("challenges") val challenges: List<String>?,
    @SerializedName("guidanceTips") val guidanceTips: List<GuidanceTip>?
)
