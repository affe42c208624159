package com.evvorio.app.presentation.ui.screens.storyfortune

/**
 * 历史典故解签 API 响应结构
 */
data class LingqianApiResponse(
    val code: Int,
    val message: String?,
    val data: LingqianApiResult?
)
