package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 今日挑战
 */
data class KarmaDailyChallenge(
    @SerializedName("challengeDate") val challengeDate: String? = null,
    @SerializedName("recommendedAction") val recommendedAction: String,
    @SerializedName("actionName") val actionName: String,
    @SerializedName("actionDescription") val actionDescription: String? = null,
    @SerializedName("basePoints") val basePoints: Int = 0,
    @SerializedName("bonusPoints") val bonusPoints: Int = 0,
    @SerializedName("reason") val reason: String? = null,
    @SerializedName("completed") val completed: Boolean = false,
    @SerializedName("alternativeActions") val alternativeActions: List<KarmaActionItem>? = null
)
