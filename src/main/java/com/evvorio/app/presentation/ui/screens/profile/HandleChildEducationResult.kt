/*
 * Stores a successful analysis in a map keyed by member id, replacing that child's earlier entry.
 * A failure records the message, plus the points info when points are insufficient. Loading is
 * reset to null in both cases.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.ChildEducationAnalyzeResult
import com.evvorio.app.data.FamilyMember
import com.evvorio.app.data.InsufficientPointsException

/**
 * 处理儿童学业分析结果（在主线程回调中执行）
 */
internal fun FamilyViewModel.handleChildEducationResult(result: Result<ChildEducationAnalyzeResult>, childMember: FamilyMember) {
    result.onSuccess { data ->
        childEducationResults = childEducationResults + (childMember.memberId to data.result)
    }
    result.onFailure { e ->
        if (e is InsufficientPointsException) insufficientPoints = e.pointsInfo
        childEducationError = e.message
    }
    childEducationLoading = null
}
