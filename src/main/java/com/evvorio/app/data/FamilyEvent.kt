package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 家庭事件
 */

data class FamilyEvent(
    @SerializedName("eventId") val eventId: Long?,
    @SerializedName("memberId") val memberId: Long,
    @SerializedName("memberName") val memberName: String?,
    @SerializedName("relation") val relation: String?,
    @SerializedName("eventType") val eventType: String?,
    @SerializedName("eventDate") val eventDate: String?,
    @SerializedName("priority") val priority: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("actionSuggestion") val actionSuggestion: String?
)
