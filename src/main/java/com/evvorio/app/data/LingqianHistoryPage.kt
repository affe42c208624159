/*
 * Holds one page of history records with its paging totals and first, last and empty flags.
 */
package com.evvorio.app.data

data class LingqianHistoryPage(
    val content: List<LingqianHistoryRecord>,
    val totalElements: Int,
    val totalPages: Int,
    val size: Int,
    val number: Int,
    val first: Boolean,
    val last: Boolean,
    val empty: Boolean
)
