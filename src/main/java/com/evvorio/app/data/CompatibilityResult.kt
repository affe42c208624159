package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 亲子匹配结果
 */
data class CompatibilityResult(
    @SerializedName("parentInfo")
    val parentInfo: ChildEducationChildInfo?,
    @SerializedName("fiveElementInteraction")
    val fiveElementInteraction: FiveElementInteraction?,
    @SerializedName("conflictWarnings")
    val conflictWarnings: List<ConflictWarning>?,
    @SerializedName("bestCompanionStyle")
    val bestCompanionStyle: CompanionStyle?,
    @SerializedName("actionChecklist")
    val actionChecklist: List<String>?
)
