package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 业力记录请求模型 */
data class KarmaRecordRequest(
    @SerializedName("actionType") val actionType: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("recordDate") val recordDate: String? = null
)
