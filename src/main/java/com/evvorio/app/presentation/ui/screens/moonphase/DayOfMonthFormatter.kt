/*
 * Formats a day-of-month number as a label, e.g. 5 becomes 5日.
 */
package com.evvorio.app.presentation.ui.screens.moonphase

// 日期label格式化为“X日”形式
internal object DayOfMonthFormatter : (Int) -> CharSequence {
    override fun invoke(day: Int): CharSequence = "${day}日"
}
