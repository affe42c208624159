package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 关键月份 */
data class KeyMonth(
    @SerializedName("month") val month: Int?,
    @SerializedName("type") val type: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("focus") val focus: String?,
    @SerializedName("advice") val advice: String?
)
