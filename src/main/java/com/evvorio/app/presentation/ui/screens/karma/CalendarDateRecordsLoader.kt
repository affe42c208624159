/*
 * Adapts the callback-based daily records request into a suspend function that returns the list
 * for one date string.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaApiService
import com.evvorio.app.data.KarmaRecord

/**
 * 读取指定日期的记录；回调写入的结果在返回时取出，未回调则为空列表。
 */
internal suspend fun loadCalendarDateRecords(dateStr: String): List<KarmaRecord> {
    var records: List<KarmaRecord> = emptyList()
    // The lambda writes to the captured local variable, and that variable is read on the very next
    // line.
    KarmaApiService.getDailyRecords(dateStr) { fetched -> records = fetched }
    return records
}
