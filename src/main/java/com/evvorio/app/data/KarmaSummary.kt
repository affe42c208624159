/*
 * Holds one user's karma summary as read from JSON through Gson, pairing all-time and today's
 * good, evil and net point totals with streak counts and nested records, level, wisdom, badge and
 * challenge objects.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor; a missing key then
 * leaves zero for counts and null for the date, lists and nested objects.
 */
data class KarmaSummary(
    @SerializedName("userId") val userId: Long? = null,
    @SerializedName("netScore") val netScore: Int = 0,
    @SerializedName("totalGoodPoints") val totalGoodPoints: Int = 0,
    @SerializedName("totalEvilPoints") val totalEvilPoints: Int = 0,
    @SerializedName("todayGoodPoints") val todayGoodPoints: Int = 0,
    @SerializedName("todayEvilPoints") val todayEvilPoints: Int = 0,
    @SerializedName("todayNetScore") val todayNetScore: Int = 0,
    @SerializedName("currentStreak") val currentStreak: Int = 0,
    @SerializedName("longestStreak") val longestStreak: Int = 0,
    @SerializedName("lastRecordDate") val lastRecordDate: String? = null,
    @SerializedName("recentRecords") val recentRecords: List<KarmaRecord>? = null,
    @SerializedName("levelInfo") val levelInfo: KarmaLevelInfo? = null,
    @SerializedName("dailyWisdom") val dailyWisdom: KarmaDailyWisdom? = null,
    @SerializedName("badges") val badges: List<KarmaBadgeInfo>? = null,
    @SerializedName("newBadges") val newBadges: List<KarmaBadgeInfo>? = null,
    /** The day's challenge, when the summary carries it. */
    @SerializedName("dailyChallenge") val dailyChallenge: KarmaDailyChallenge? = null
)
