/*
 * Holds the descriptive values for one day type; every field may be null.
 */
package com.evvorio.app.domain.model

data class HuangDaoData(
    val name: String?,
    val fullName: String?,
    val type: String?,
    val auspicious: Boolean?,
    val description: String?
)
