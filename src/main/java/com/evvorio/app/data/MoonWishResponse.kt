/*
 * Holds one wish: id, text, both dates, status and moonPhaseAge are always present, while
 * category, Chinese labels, openedAt and analysis may be null.
 */
package com.evvorio.app.data

data class MoonWishResponse(
    val id: Long,
    val wishText: String,
    val category: String?,
    val categoryChinese: String?,
    val createdDate: String,
    val openDate: String,
    val status: String,
    val statusChinese: String?,
    val openedAt: String?,
    val dayMasterElement: String?,
    val moonPhaseAge: Double,
    val createdAt: String?,
    val elementMatchAnalysis: String?
)
