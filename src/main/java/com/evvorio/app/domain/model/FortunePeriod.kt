package com.evvorio.app.domain.model

/**
 * 运势周期
 */
data class FortunePeriod(
    val name: String?,
    val stem: String?,
    val branch: String?,
    val stemBranch: String?,
    val nayin: String?,
    val nayinElement: String?
)
