/*
 * Gson maps one member's id, optional name and optional list of monthly scores.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

data class MemberFortune(
    @SerializedName("memberId") val memberId: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("monthlyScores") val monthlyScores: List<Int>?
)
