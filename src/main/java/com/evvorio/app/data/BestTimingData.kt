/*
 * Holds a scan's date span, counters, optional filters and BestTimingSlot list. Omitted counts
 * default to zero and results to an empty list.
 */
package com.evvorio.app.data

data class BestTimingData(
    val startDate: String,
    val endDate: String,
    val daysScanned: Int = 0,
    val slotsEvaluated: Int = 0,
    val topN: Int = 0,
    val intent: String? = null,
    val category: String? = null,
    val yongShen: String? = null,
    val results: List<BestTimingSlot> = emptyList()
)
