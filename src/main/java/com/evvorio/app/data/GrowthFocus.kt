package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 成长关注点
 */
data class GrowthFocus(
    @SerializedName("health") val health: String?,
    @SerializedName("study") val study: String?,
    @SerializedName("emotion") val emotion: String?
)
