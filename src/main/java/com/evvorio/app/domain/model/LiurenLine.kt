package com.evvorio.app.domain.model

import com.evvorio.app.domain.model.enums.BranchType
import com.evvorio.app.domain.model.enums.StemType

/**
 * 六壬每条线
 */
data class LiurenLine(
    val position: Int,
    val stem: StemType,
    val branch: BranchType,
    val description: String
)
