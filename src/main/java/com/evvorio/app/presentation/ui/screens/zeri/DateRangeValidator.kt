package com.evvorio.app.presentation.ui.screens.zeri

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/**
 * 日期范围校验器（纯函数，无 Android 依赖）
 *
 * 校验顺序：null 检查 → 顺序检查 → 天数差计算 → 相等检查 → 天数上限检查
 * 第一次失败即返回，不继续后续检查。
 *
 * 天数计算：`ChronoUnit.DAYS.between(start, end)`（半开区间）。
 */
object DateRangeValidator {

    /**
     * 校验日期范围
     *
     * @param start 起始日期（正序传入，不自动交换）
     * @param end   结束日期
     * @param maxDays 最大允许天数差
     * @param allowEqual 是否允许 start.isEqual(end)
     * @param emptyMessage null 时的错误消息
     * @param orderErrorMessage start.isAfter(end) 时的错误消息
     * @param equalErrorMessage start.isEqual(end) 且 allowEqual=false 时的错误消息
     * @param maxDaysMessageFormat 包含 %d 占位符的天数超限消息模板
     * @return [DateRangeValidation.Ok] 或 [DateRangeValidation.Invalid]
     */
    fun validate(
        start: LocalDate?,
        end: LocalDate?,
        maxDays: Int,
        allowEqual: Boolean = true,
        emptyMessage: String = "请填写完整信息",
        orderErrorMessage: String = "开始日期不能晚于结束日期",
        equalErrorMessage: String = "结束日期须晚于开始日期",
        maxDaysMessageFormat: String = "日期范围不能超过%d天",
    ): DateRangeValidation {
        // Nulls are checked first, so missing input always reports emptyMessage.
        if (start == null || end == null) {
            return DateRangeValidation.Invalid(emptyMessage)
        }
        if (start.isAfter(end)) {
            return DateRangeValidation.Invalid(orderErrorMessage)
        }
        // Counts are end-exclusive: 1 Mar to 3 Mar gives 2.
        val diff = ChronoUnit.DAYS.between(start, end)
        // After the order check, diff is never negative, so this only rejects equal dates.
        if (!allowEqual && diff <= 0) {
            return DateRangeValidation.Invalid(equalErrorMessage)
        }
        // A maxDays of zero or less turns off the upper limit.
        if (maxDays > 0 && diff > maxDays) {
            // %d becomes maxDays; for example, 30 gives "日期范围不能超过30天".
            return DateRangeValidation.Invalid(String.format(maxDaysMessageFormat, maxDays))
        }
        return DateRangeValidation.Ok
    }
}
