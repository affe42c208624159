/*
 * Runs the account-deletion flow when invoked as a click callback. It marks deletion as in
 * progress, then, in the given coroutine scope, stops push for the user and calls the delete
 * service off the main thread. It then updates the shared Compose states from the result: success
 * clears the dialog, profile, points and login flag and navigates to login, while failure restarts
 * push and leaves the dialog open with an error message.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evvorio.app.App
import com.evvorio.app.data.AuthService
import com.evvorio.app.data.PointsAccountData
import com.evvorio.app.data.UserProfileDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ProfileScreenDeleteAccountClick(
    private val coroutineScope: CoroutineScope,
    private val isDeletingAccount: MutableState<Boolean>,
    private val deleteError: MutableState<String?>,
    private val context: Context,
    private val onNavigateToLogin: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>,
    private val serverProfile: MutableState<UserProfileDetail?>,
    private val pointsAccount: MutableState<PointsAccountData?>,
    private val isLoggedIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag and error are reset before launching, so the button label changes and any
        // earlier error disappears at once.
        setIsDeletingAccount(isDeletingAccount, true)
        setDeleteError(deleteError, null)
        coroutineScope.launch {
            // as? gives null when the application is not App, so both push calls are skipped while
            // the deletion still runs.
            val app = context.applicationContext as? App
            // This runs before the delete request, while the token can still unregister the device;
            // a failed delete starts push again below.
            app?.onUserLoggedOut()
            // withContext returns to the scope's own dispatcher, so the state writes after this
            // line run there and not on IO.
            val result = withContext(Dispatchers.IO) {
                AuthService.deleteAccount(context)
            }
            // Cleared before the fold, so the flag resets on success and failure alike.
            setIsDeletingAccount(isDeletingAccount, false)
            // When the exception has no message, the failure branch falls back to a fixed error
            // text.
            result.fold(
                onSuccess = {
                    setShowDeleteConfirm(showDeleteConfirm, false)
                    setServerProfile(serverProfile, null)
                    setPointsAccount(pointsAccount, null)
                    setIsLoggedIn(isLoggedIn, false)
                    onNavigateToLogin()
                },
                onFailure = {
                    app?.onUserLoggedIn()
                    setDeleteError(deleteError, it.message ?: "注销失败，请稍后重试")
                },
            )
        }
    }
}
