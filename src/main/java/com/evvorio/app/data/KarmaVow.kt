/*
 * Holds one vow read through Gson, where each property is bound to the JSON key named in its
 * @SerializedName annotation. Dates and status are kept as raw strings and are not parsed or
 * checked here.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * The properties id, vowType, title, targetValue, endDate and status have no default, so Kotlin
 * callers must supply them. The rest fall back to null, 0 or 0.0.
 */
data class KarmaVow(
    @SerializedName("id")
    val id: Long,
    @SerializedName("vowType")
    val vowType: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("targetValue")
    val targetValue: Int,
    @SerializedName("currentValue")
    val currentValue: Int = 0,
    @SerializedName("startDate")
    val startDate: String? = null,
    @SerializedName("endDate")
    val endDate: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("targetActionType")
    val targetActionType: String? = null,
    @SerializedName("targetActionName")
    val targetActionName: String? = null,
    @SerializedName("progress")
    val progress: Double = 0.0,
    @SerializedName("daysRemaining")
    val daysRemaining: Int? = null,
    @SerializedName("createdAt")
    val createdAt: String? = null
)
