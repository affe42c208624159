/*
 * Gson-mapped record of a date with its reason and score, all nullable.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class BestDay(
    @SerializedName("date") val date: String?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("score") val score: Int?
)
