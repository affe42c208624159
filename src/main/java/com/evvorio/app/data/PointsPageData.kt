/*
 * Holds one page of points transactions; content defaults to null, not empty.
 */
package com.evvorio.app.data

data class PointsPageData(
    val content: List<PointsTransactionData>? = null,
    val totalElements: Int = 0,
    val totalPages: Int = 0
)
