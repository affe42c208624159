package com.evvorio.app.presentation.ui.components

/**
 * 积分浮标事件
 *
 * `trigger` 默认取当前纳秒时间，使积分相同的两次事件也互不相等。
 */
data class PointsEarnedEvent(
    val points: Int,
    val unit: String = "积分",
    val trigger: Long = System.nanoTime()
)
