/*
 * Holds the Zeri screen's Chinese UI text as compile-time constants, grouped into verdict labels,
 * button text, loading prompts and error messages. ERROR_INCOMPLETE_INPUT has the same text as
 * DateRangeValidator's default emptyMessage.
 */
package com.evvorio.app.presentation.ui.screens.zeri

// ── ZeriScreen 中文字符串常量 ──────────────────────────────────────────────

internal object ZeriStrings {
    // 吉凶标签
    const val SUITABLE = "宜"
    /**
     * NOT_SUITABLE ends with SUITABLE's text and VERY_AUSPICIOUS with AUSPICIOUS's, so substring
     * matching on the shorter label also matches the longer one.
     */
    const val NOT_SUITABLE = "不宜"
    const val AUSPICIOUS = "吉"
    const val VERY_AUSPICIOUS = "大吉"
    const val INAUSPICIOUS = "凶"
    const val NEUTRAL = "平"
    const val AVOID = "忌"

    // 按钮文案
    const val QUERY_CLASH_CALENDAR = "查询冲犯日历"
    const val START_ANALYZE = "开始分析"
    const val FIND_AUSPICIOUS_DATES = "查找吉日"
    const val CLOSE = "关闭"
    const val RETRY = "重试"
    const val EXPORT_PDF_REPORT = "导出报告 PDF"

    // 加载提示
    const val LOADING_QUERY = "查询中…"
    const val LOADING_ANALYZE = "分析中…"
    const val LOADING_EXPORT = "导出中…"

    // 错误消息
    const val ERROR_INCOMPLETE_INPUT = "请填写完整信息"
    const val ERROR_ANALYZE_RETRY = "分析失败，请稍后重试"
    const val ERROR_QUERY_RETRY = "查询失败，请稍后重试"
    const val ERROR_EXPORT = "导出失败"
    const val ERROR_CALENDAR_LOAD = "日历数据加载失败"
    const val ERROR_PDF_NO_APP = "未找到可打开 PDF 的应用"
}
