/*
 * Holds one JianChu star's names, description and verdict, all nullable.
 */
package com.evvorio.app.domain.model

data class JianChuStarData(
    val name: String?,
    val fullName: String?,
    val description: String?,
    val auspicious: Boolean?
)
