package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 恶行灭除方案数据类
data class KarmaAntidote(
    @SerializedName("actionType")
    val actionType: String,
    
    @SerializedName("actionName")
    val actionName: String,
    
    @SerializedName("description")
    val description: String? = null,
    
    @SerializedName("points")
    val points: Int = 0,
    
    @SerializedName("reason")
    val reason: String? = null
)
