package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 善恶行动项数据类
data class KarmaActionItem(
    @SerializedName("actionType")
    val actionType: String,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("description")
    val description: String,
    
    @SerializedName("points")
    val points: Int
)
