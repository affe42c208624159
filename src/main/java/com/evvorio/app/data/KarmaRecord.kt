/*
 * Holds one karma record as a Gson data object, each property bound to the JSON key of the same
 * name, with the core fields non-null and the rest nullable with null defaults.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Both dates stay raw strings with no parsing here, and `points` is an `Int` while `pointsEarned`
 * and `challengeBonusEarned` are nullable `Long`s.
 */
data class KarmaRecord(
    @SerializedName("id") val id: Long,
    @SerializedName("categoryName") val categoryName: String? = null,
    @SerializedName("actionType") val actionType: String,
    @SerializedName("actionTypeName") val actionTypeName: String,
    @SerializedName("actionTypeDescription") val actionTypeDescription: String? = null,
    @SerializedName("subCategory") val subCategory: String? = null,
    @SerializedName("points") val points: Int,
    @SerializedName("description") val description: String? = null,
    @SerializedName("recordDate") val recordDate: String,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("levelUpMessage") val levelUpMessage: String? = null,
    @SerializedName("antidoteSuggestions") val antidoteSuggestions: List<KarmaAntidote>? = null,
    @SerializedName("pointsEarned") val pointsEarned: Long? = null,
    @SerializedName("pointsMessage") val pointsMessage: String? = null,
    @SerializedName("challengeBonusEarned") val challengeBonusEarned: Long? = null
)
