package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

// 善恶行动列表响应数据类
data class KarmaActionListResponse(
    @SerializedName("goodActions")
    val goodActions: List<KarmaActionGroup>,
    
    @SerializedName("evilActions")
    val evilActions: List<KarmaActionGroup>
)
