/*
 * Loads a child's education result by record id, stores it under the member's id or keeps the
 * error on the main dispatcher, then checks purchase status only after success.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.ChildEducationApiService
import com.evvorio.app.data.FamilyMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FamilyViewModel.fetchEducationResult(recordId: Long, childMember: FamilyMember) {
    val result = ChildEducationApiService.getResult(recordId)
    withContext(Dispatchers.Main) {
        result.onSuccess { response ->
            childEducationResults = childEducationResults + (childMember.memberId to response)
        }.onFailure { error ->
            childEducationError = error.message
        }
        // Cleared whether the call succeeded or failed.
        childEducationLoading = null
    }
    if (result.isSuccess) {
        fetchPurchaseStatus(childMember)
    }
}
