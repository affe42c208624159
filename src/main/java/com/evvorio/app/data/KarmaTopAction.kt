/*
 * Carries one action's tally as read from JSON: its type, name, a count and a point total.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class KarmaTopAction(
    @SerializedName("actionType") val actionType: String? = null,
    @SerializedName("actionName") val actionName: String? = null,
    @SerializedName("count") val count: Int = 0,
    @SerializedName("totalPoints") val totalPoints: Int = 0
)
