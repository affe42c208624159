package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 善恶徽章信息数据类
data class KarmaBadgeInfo(
    @SerializedName("badge")
    val badge: String,
    
    @SerializedName("name")
    val name: String,
    
    @SerializedName("description")
    val description: String,
    
    @SerializedName("earned")
    val earned: Boolean = false,
    
    @SerializedName("conditionType")
    val conditionType: String? = null,
    
    @SerializedName("threshold")
    val threshold: Int = 0,
    
    @SerializedName("currentValue")
    val currentValue: Int = 0
)
