package com.evvorio.app.data

import com.google.gson.annotations.SerializedName

/** 大运记录（每个成员当前大运 + 下一步大运） */
data class DayunMember(
    @SerializedName("memberId") val memberId: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("currentDayun") val currentDayun: String?,
    @SerializedName("currentDayunStartAge") val currentDayunStartAge: Int?,
    @SerializedName("currentDayunEndAge") val currentDayunEndAge: Int?,
    @SerializedName("nextDayun") val nextDayun: String?,
    @SerializedName("nextDayunStartAge") val nextDayunStartAge: Int?,
    @SerializedName("dayunTenGod") val dayunTenGod: String?,
    @SerializedName("dayunInterpretation") val dayunInterpretation: String?
)
