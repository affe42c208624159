/*
 * Gson maps JSON keys onto these fields by name, and any key missing from the payload leaves its
 * field null.
 */
package com.evvorio.app.domain.model

import com.google.gson.annotations.SerializedName

data class HourlyFortune(
    @SerializedName("hours") val hours: List<HourFortuneItem>?,
    @SerializedName("bestHour") val bestHour: String?,
    @SerializedName("worstHour") val worstHour: String?,
    @SerializedName("note") val note: String?
)
