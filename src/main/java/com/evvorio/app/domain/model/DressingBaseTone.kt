/*
 * Holds one JSON object read by Gson as an immutable value; each @SerializedName repeats its
 * property's name, so renaming a Kotlin property leaves the JSON key unchanged.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so callers must handle null for any key missing from the JSON,
 * including the three color lists.
 */
data class DressingBaseTone(
    @SerializedName("dayMasterElement") val dayMasterElement: String?,
    @SerializedName("strength") val strength: String?,
    @SerializedName("favorableElement") val favorableElement: String?,
    @SerializedName("unfavorableElement") val unfavorableElement: String?,
    @SerializedName("climateElement") val climateElement: String?,
    @SerializedName("favorableBasis") val favorableBasis: String?,
    @SerializedName("dayunElement") val dayunElement: String?,
    @SerializedName("dayunRelation") val dayunRelation: String?,
    @SerializedName("primaryColors") val primaryColors: List<String>?,
    @SerializedName("secondaryColors") val secondaryColors: List<String>?,
    @SerializedName("avoidColors") val avoidColors: List<String>?,
    @SerializedName("explanation") val explanation: String?,
)
