/*
 * Holds a child education report that Gson fills from JSON, mapping each key through
 * @SerializedName onto a nullable property.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a section absent from the response reads as null.
 */
data class ChildEducationResult(
    @SerializedName("recordId") val recordId: Long?,
    @SerializedName("childInfo") val childInfo: ChildEducationChildInfo?,
    @SerializedName("purchaseInfo") val purchaseInfo: PurchaseInfo?,
    @SerializedName("totalPointsConsumed") val totalPointsConsumed: Int?,
    @SerializedName("unlockedModules") val unlockedModules: List<String>?,
    @SerializedName("personality") val personality: PersonalityResult?,
    @SerializedName("talent") val talent: TalentResult?,
    @SerializedName("compatibility") val compatibility: CompatibilityResult?,
    @SerializedName("yearly") val yearly: YearlyResult?
)
