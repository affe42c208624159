/*
 * Gson maps a user's push notification settings onto this class, with on/off switches for each
 * reminder type, times of day as "HH:mm" strings, and a time zone id.
 */
package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor. Gson uses it, so keys
 * absent from the JSON keep these defaults. The default quiet-hours start is later in the day than
 * its end.
 */
data class PushPreferences(
    @SerializedName("userId") val userId: Long = 0,
    @SerializedName("dailyFortuneEnabled") val dailyFortuneEnabled: Boolean = true,
    @SerializedName("dailyFortuneTime") val dailyFortuneTime: String = "07:00",
    @SerializedName("liuchenReminderEnabled") val liuchenReminderEnabled: Boolean = true,
    @SerializedName("dayunChangeEnabled") val dayunChangeEnabled: Boolean = true,
    @SerializedName("favorableDirectionEnabled") val favorableDirectionEnabled: Boolean = true,
    @SerializedName("dailySignEnabled") val dailySignEnabled: Boolean = true,
    @SerializedName("dailySignTime") val dailySignTime: String = "09:00",
    @SerializedName("quietHoursStart") val quietHoursStart: String = "22:00",
    @SerializedName("quietHoursEnd") val quietHoursEnd: String = "07:00",
    @SerializedName("timezone") val timezone: String = "Asia/Shanghai"
)
