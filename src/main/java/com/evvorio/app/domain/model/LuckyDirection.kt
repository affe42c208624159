/*
 * Holds direction and element guidance read by Gson, with each property bound to the JSON key
 * named in its SerializedName annotation.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key absent from the JSON leaves that property null; the
 * today-prefixed fields are kept apart from the general ones.
 */
data class LuckyDirection(
    @SerializedName("favorableDirection") val favorableDirection: String?,
    @SerializedName("favorableElement") val favorableElement: String?,
    @SerializedName("wealthDirection") val wealthDirection: String?,
    @SerializedName("wealthStrategy") val wealthStrategy: String?,
    @SerializedName("joyDirection") val joyDirection: String?,
    @SerializedName("avoidDirection") val avoidDirection: String?,
    @SerializedName("todayFavorableDirection") val todayFavorableDirection: String?,
    @SerializedName("todayFavorableElement") val todayFavorableElement: String?,
    @SerializedName("todayAvoidDirection") val todayAvoidDirection: String?,
    @SerializedName("explanation") val explanation: String?
)
