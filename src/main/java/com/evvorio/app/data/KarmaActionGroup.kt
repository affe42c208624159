package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 善恶行动分组数据类
data class KarmaActionGroup(
    @SerializedName("groupName")
    val groupName: String,
    
    @SerializedName("actions")
    val actions: List<KarmaActionItem>
)
