/*
 * Immutable record of one restraining ten god; every field may be null.
 */
package com.evvorio.app.domain.model

data class DwpRestrainingTenGod(
    val tenGodName: String?,
    val element: String?,
    val count: Int?,
    val strength: String?,
    val restrainScore: Int?,
    val position: String?,
    val interpretation: String?
)
