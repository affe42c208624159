package com.evvorio.app.presentation.ui.screens.zeri

/**
 * 日期范围校验结果
 */
sealed class DateRangeValidation {
    /** 校验通过 */
    object Ok : DateRangeValidation()

    /** 校验失败，附带错误消息 */
    data class Invalid(val message: String) : DateRangeValidation()
}
