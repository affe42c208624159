/*
 * Describes one points transaction for a user, including balanceBefore and balanceAfter; every
 * field has a default, so a value left out of the constructor call becomes zero or null.
 */
package com.evvorio.app.data

data class PointsTransactionData(
    val id: Long = 0,
    val userId: Long = 0,
    val username: String? = null,
    val points: Int = 0,
    val type: String? = null,
    val typeDisplayName: String? = null,
    val status: String? = null,
    val statusDisplayName: String? = null,
    val title: String? = null,
    val description: String? = null,
    val relatedOrderNo: String? = null,
    val balanceBefore: Int = 0,
    val balanceAfter: Int = 0,
    val createdAt: String? = null,
    val completedAt: String? = null
)
