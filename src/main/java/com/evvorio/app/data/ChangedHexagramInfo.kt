package com.evvorio.app.data

/**
 * 变卦信息
 */
data class ChangedHexagramInfo(
    val number: Int?,
    val name: String?,
    val upperTrigram: String?,
    val lowerTrigram: String?,
    val judgment: String?
)
