package com.evvorio.app.presentation.ui.screens.bazi

/**
 * 通用数据获取状态封装
 */
internal data class FetchState<T>(
    val data: T? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
) {
    /** The failed state, under the name the spouse and shen-sha appliers give its text. */
    constructor(message: String) : this(error = message)
}
