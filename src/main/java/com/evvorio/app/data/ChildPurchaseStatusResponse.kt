/*
 * Describes whether a child report was bought, which modules are unlocked or locked, the parent's
 * birth date, time and gender, and point totals, read from JSON keys by Gson.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * A missing purchased key reads as false, and any other missing key reads as null.
 */
data class ChildPurchaseStatusResponse(
    @SerializedName("purchased") val purchased: Boolean = false,
    @SerializedName("recordId") val recordId: Long? = null,
    @SerializedName("unlockedModules") val unlockedModules: List<String>? = null,
    @SerializedName("lockedModules") val lockedModules: List<String>? = null,
    @SerializedName("parentBirthDate") val parentBirthDate: String? = null,
    @SerializedName("parentBirthTime") val parentBirthTime: String? = null,
    @SerializedName("parentGender") val parentGender: String? = null,
    @SerializedName("totalPointsConsumed") val totalPointsConsumed: Int? = null,
    @SerializedName("pointsToUnlockAll") val pointsToUnlockAll: Int? = null
)
