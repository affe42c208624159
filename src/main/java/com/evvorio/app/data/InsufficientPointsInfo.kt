package com.evvorio.app.data

/**
 * 积分不足时的积分信息
 */
data class InsufficientPointsInfo(
    val currentPoints: Int,    // 当前积分
    val requiredPoints: Int,   // 所需积分
    val shortfall: Int         // 差额
)
