package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 反思请求模型 — 周反思 */
data class KarmaReflectionRequest(
    @SerializedName("reflection") val reflection: String,
    @SerializedName("weekStart") val weekStart: String? = null
)
