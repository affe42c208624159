/*
 * A successful delete drops the member from the list, Snapshot and the per-member education and
 * purchase maps, then reloads upcoming events; a failure stores the message; deleting resets
 * either way.
 */
package com.evvorio.app.presentation.ui.screens.profile

import java.time.Year

/**
 * 处理删除成员结果（在主线程回调中执行）
 */
internal fun FamilyViewModel.handleDeleteMemberResult(result: Result<Unit>, memberId: Long) {
    result.onSuccess {
        members = members.filter { it.memberId != memberId }
        FamilyViewModel.Snapshot.members = members
        childEducationResults = childEducationResults - memberId
        childPurchaseStatusMap = childPurchaseStatusMap - memberId
        // Remaining members trigger graph and overlay reloads for the current year; an empty list
        // clears them in state and Snapshot instead.
        if (members.isNotEmpty()) {
            loadBindGraph()
            loadFortuneOverlay(Year.now().value)
            loadDayunOverlay(Year.now().value)
        } else {
            bindGraph = null
            fortuneOverlay = null
            dayunOverlay = null
            FamilyViewModel.Snapshot.bindGraph = null
            FamilyViewModel.Snapshot.fortuneOverlay = null
            FamilyViewModel.Snapshot.dayunOverlay = null
        }
        loadUpcomingEvents()
    }
    result.onFailure { e -> error = e.message }
    isDeleting = false
}
