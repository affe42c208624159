/*
 * Applies one member's purchase-status result, keeping the status map and failed-id set in step
 * and ending that member's retry.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.ChildPurchaseStatusResponse
import com.evvorio.app.data.FamilyMember

internal fun FamilyViewModel.onPurchaseStatusResult(
    result: Result<ChildPurchaseStatusResponse>,
    member: FamilyMember
) {
    result.onSuccess { response ->
        childPurchaseStatusMap = childPurchaseStatusMap + (member.memberId to response)
        // A success clears an earlier failure mark for this member.
        childStatusFailedIds = childStatusFailedIds - member.memberId
    }
    result.onFailure {
        childStatusFailedIds = childStatusFailedIds + member.memberId
    }
    childStatusRetryingIds = childStatusRetryingIds - member.memberId
}
