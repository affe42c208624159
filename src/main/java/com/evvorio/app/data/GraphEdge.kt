package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 家庭图边数据（关系连线）
 */
data class GraphEdge(
    @SerializedName("fromMemberId") val fromMemberId: Long,
    @SerializedName("toMemberId") val toMemberId: Long,
    @SerializedName("relationType") val relationType: String?,
    @SerializedName("detailType") val detailType: String?,
    @SerializedName("strength") val strength: Int?,
    @SerializedName("mutualAnalysis") val mutualAnalysis: MutualAnalysis?,
    @SerializedName("specialRelations") val specialRelations: List<String>?
)
