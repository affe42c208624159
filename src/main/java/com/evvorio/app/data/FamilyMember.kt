package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 家庭成员数据模型
 */

data class FamilyMember(
    @SerializedName("memberId") val memberId: Long,
    @SerializedName("name") val name: String,
    @SerializedName("relation") val relation: String,
    @SerializedName("birthDate") val birthDate: String?,
    @SerializedName("birthTime") val birthTime: String?,
    @SerializedName("gender") val gender: String?,
    @SerializedName("dayMasterElement") val dayMasterElement: String?,
    @SerializedName("dayMasterYinyang") val dayMasterYinyang: String?,
    @SerializedName("fourPillars") val fourPillars: FourPillars?,
    @SerializedName("createdAt") val createdAt: String?
)
