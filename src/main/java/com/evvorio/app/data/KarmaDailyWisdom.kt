package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 每日智慧
 */
data class KarmaDailyWisdom(
    @SerializedName("quote") val quote: String,
    @SerializedName("source") val source: String? = null,
    @SerializedName("todayRecorded") val todayRecorded: Boolean = false,
    @SerializedName("reminder") val reminder: String? = null
)
