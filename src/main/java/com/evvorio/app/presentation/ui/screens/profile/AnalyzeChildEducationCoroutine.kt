/*
 * Builds an education request from the child member and optional parent data, sends it to the
 * education API and applies the result on the main dispatcher. It then refreshes the child's
 * purchase status and the points balance.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.ChildEducationApiService
import com.evvorio.app.data.ChildEducationRequest
import com.evvorio.app.data.FamilyMember
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 儿童学业运势（挂起函数，由 analyzeChildEducation 启动的协程调用）
 */
internal suspend fun FamilyViewModel.analyzeChildEducationCoroutine(
    childBirthDate: String, childMember: FamilyMember,
    effectiveParentDate: String, effectiveParentTime: String, effectiveParentGender: String,
    targetYear: Int, modules: List<String>, needsParent: Boolean
) {
    // A missing birth time defaults to 12:00, and take(5) keeps the first five characters, so
    // 08:30:00 becomes 08:30; parent fields stay null unless needsParent is true.
    val request = ChildEducationRequest(
        childBirthDate = childBirthDate,
        childBirthTime = childMember.birthTime?.take(5) ?: "12:00",
        childGender = childMember.gender ?: "MALE",
        parentBirthDate = if (needsParent) effectiveParentDate else null,
        parentBirthTime = if (needsParent) effectiveParentTime else null,
        parentGender = if (needsParent) effectiveParentGender else null,
        targetYear = targetYear,
        modules = modules
    )
    val result = ChildEducationApiService.analyze(request)
    withContext(Dispatchers.Main) {
        handleChildEducationResult(result, childMember)
    }
    fetchPurchaseStatus(childMember)
    loadPointsBalance()
}
