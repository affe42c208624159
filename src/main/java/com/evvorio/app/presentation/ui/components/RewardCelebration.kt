package com.evvorio.app.presentation.ui.components

/**
 * 奖励庆祝事件：标题、可选积分与副标题、印章字。
 *
 * [trigger] 默认取创建时的 System.nanoTime()。
 */
data class RewardCelebration(
    val title: String,
    val points: Int? = null,
    val subtitle: String? = null,
    val sealChar: String = "印",
    val trigger: Long = System.nanoTime(),
)
