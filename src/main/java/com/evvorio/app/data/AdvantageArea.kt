/*
 * Gson-mapped record of one advantage area: its name, score, reason and recommendations, all
 * nullable when absent.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class AdvantageArea(
    @SerializedName("area")
    val area: String?,

    @SerializedName("score")
    val score: Int?,

    @SerializedName("reason")
    val reason: String?,

    @SerializedName("recommendations")
    val recommendations: List<String>?
)
