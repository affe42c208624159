package com.evvorio.app.presentation.ui.screens.bazi

/**
 * 通用数据获取状态封装
 */
private data class FetchState<T>(
    val data: T? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)
