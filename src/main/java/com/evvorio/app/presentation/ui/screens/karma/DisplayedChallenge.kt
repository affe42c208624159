package com.evvorio.app.presentation.ui.screens.karma

/**
 * 展示用的挑战数据
 *
 * @param actionType 善行 actionType
 * @param actionName 展示名称
 * @param actionDescription 展示说明
 * @param points 展示分值
 * @param reason 展示评语
 */
internal data class DisplayedChallenge(
    val actionType: String,
    val actionName: String,
    val actionDescription: String?,
    val points: Int,
    val reason: String?,
)
