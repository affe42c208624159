/*
 * Carries the fields used to describe a new vow, with each property mapped to the key in its
 * annotation.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Has no id, status or progress fields, unlike KarmaVow. endDate is a plain string.
 */
data class KarmaVowRequest(
    @SerializedName("vowType")
    val vowType: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("targetValue")
    val targetValue: Int,
    @SerializedName("endDate")
    val endDate: String,
    @SerializedName("targetActionType")
    val targetActionType: String? = null
)
