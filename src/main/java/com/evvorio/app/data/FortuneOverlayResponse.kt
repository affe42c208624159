package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/**
 * 运势叠加结果
 */
data class FortuneOverlayResponse(
    @SerializedName("members") val members: List<MemberFortune>?,
    @SerializedName("overlayInsights") val overlayInsights: OverlayInsights?,
    @SerializedName("familyBestDays") val familyBestDays: List<BestDay>?,
    @SerializedName("dayunMembers") val dayunMembers: List<DayunMember>?
)
