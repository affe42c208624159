/*
 * Carries a partial change to the push settings, mirroring the same JSON keys without a user id.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to null. With Gson's default settings, null fields are left out when
 * serializing, so a request holds only the fields the caller set, e.g.
 * PushPreferencesUpdate(dailySignEnabled = false) sends just that key.
 */
data class PushPreferencesUpdate(
    @SerializedName("dailyFortuneEnabled") val dailyFortuneEnabled: Boolean? = null,
    @SerializedName("dailyFortuneTime") val dailyFortuneTime: String? = null,
    @SerializedName("liuchenReminderEnabled") val liuchenReminderEnabled: Boolean? = null,
    @SerializedName("dayunChangeEnabled") val dayunChangeEnabled: Boolean? = null,
    @SerializedName("favorableDirectionEnabled") val favorableDirectionEnabled: Boolean? = null,
    @SerializedName("dailySignEnabled") val dailySignEnabled: Boolean? = null,
    @SerializedName("dailySignTime") val dailySignTime: String? = null,
    @SerializedName("quietHoursStart") val quietHoursStart: String? = null,
    @SerializedName("quietHoursEnd") val quietHoursEnd: String? = null,
    @SerializedName("timezone") val timezone: String? = null
)
