/*
 * Calls the family API to delete the member by id, then passes the result and id to the handler on
 * the main dispatcher.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除成员（挂起函数，由 deleteMember 启动的协程调用）
 */
internal suspend fun FamilyViewModel.deleteMemberCoroutine(memberId: Long) {
    val result = FamilyApiService.deleteMember(memberId)
    withContext(Dispatchers.Main) {
        handleDeleteMemberResult(result, memberId)
    }
}
