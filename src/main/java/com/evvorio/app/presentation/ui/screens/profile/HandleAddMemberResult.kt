/*
 * Success sets the done flag and reloads members; failure stores the message; the adding flag is
 * cleared either way.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyMember

/**
 * 处理添加成员结果（在主线程回调中执行）
 */
internal fun FamilyViewModel.handleAddMemberResult(result: Result<FamilyMember>) {
    result.onSuccess {
        addMemberSuccess = true
        loadMembers(true)
    }
    result.onFailure { e -> addError = e.message }
    isAddingMember = false
}
