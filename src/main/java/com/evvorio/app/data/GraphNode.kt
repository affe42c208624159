package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 家庭图节点数据
 */
data class GraphNode(
    @SerializedName("memberId") val memberId: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("dayMasterElement") val dayMasterElement: String?,
    @SerializedName("dayMasterYinyang") val dayMasterYinyang: String?,
    @SerializedName("self") val self: Boolean? = null
)
