/*
 * Sends the profile update request through AuthService.updateMe with the caller's context and
 * returns its Result without inspecting or mapping it.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.ProfileUpdateResult
import com.evvorio.app.data.UpdateUserRequest

internal suspend fun performSaveResult(
    context: Context,
    updateRequest: UpdateUserRequest
): Result<ProfileUpdateResult> =
    AuthService.updateMe(context, updateRequest)
