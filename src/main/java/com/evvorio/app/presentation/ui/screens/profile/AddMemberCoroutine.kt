/*
 * Calls the family API to add a member, then switches to the main dispatcher so the result handler
 * updates view-model state there.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.AddFamilyMemberRequest
import com.evvorio.app.data.FamilyApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 添加成员（挂起函数，由 addMember 启动的协程调用）
 */
internal suspend fun FamilyViewModel.addMemberCoroutine(request: AddFamilyMemberRequest) {
    val result = FamilyApiService.addMember(request)
    withContext(Dispatchers.Main) {
        handleAddMemberResult(result)
    }
}
