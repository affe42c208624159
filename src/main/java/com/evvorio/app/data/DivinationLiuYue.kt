package com.evvorio.app.data

/**
 * 流月信息
 */
data class DivinationLiuYue(
    val stemChinese: String?,
    val branchChinese: String?,
    val fullName: String?,
    val year: Int?,
    val month: Int?,
    val baziMonth: Int?
)
