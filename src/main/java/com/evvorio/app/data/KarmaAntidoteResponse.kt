package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 恶行灭除方案API响应数据类
data class KarmaAntidoteResponse(
    @SerializedName("evilActionType")
    val evilActionType: String,
    
    @SerializedName("evilActionName")
    val evilActionName: String,
    
    @SerializedName("antidotes")
    val antidotes: List<KarmaAntidote>
)
