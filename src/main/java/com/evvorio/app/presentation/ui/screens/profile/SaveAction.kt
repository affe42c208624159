/*
 * Collects the form's current values and hands them to performSave along with three callbacks
 * built on shared state. Values are read when the action runs, not when it is built, so the latest
 * edits are sent. SaveResultHandler records the save outcome for the snackbar, StartUpdateAction
 * raises the updating flag and SaveCompletionHandler applies the server's reply. All three write
 * the same MutableState objects that the screen reads.
 */
package com.evvorio.app.presentation.ui.screens.profile

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.evvorio.app.data.UserProfileDetail
import com.evvorio.app.domain.model.enums.Gender
import com.evvorio.app.presentation.ui.components.PointsEarnedEvent
import java.time.LocalDate
import java.time.LocalTime
import kotlinx.coroutines.CoroutineScope

internal class SaveAction(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val nickname: MutableState<String>,
    private val gender: MutableState<Gender>,
    private val birthDate: MutableState<LocalDate>,
    private val birthTime: MutableState<LocalTime>,
    private val birthTimeKnown: MutableState<Boolean>,
    private val selectedProvince: MutableState<String?>,
    private val selectedCity: MutableState<String?>,
    private val locationTouched: MutableState<Boolean>,
    private val isLoggedIn: MutableState<Boolean>,
    private val saveSuccess: MutableState<Boolean>,
    private val showSaveSnackbar: MutableState<Boolean>,
    private val isUpdating: MutableState<Boolean>,
    private val serverProfile: MutableState<UserProfileDetail?>,
    private val updateSuccess: MutableState<Boolean>,
    private val isEditing: MutableState<Boolean>,
    private val profilePointsEvent: MutableState<PointsEarnedEvent?>
) : () -> Unit {
    override fun invoke() {
        performSave(
            nickname.value,
            gender.value,
            birthDate.value,
            if (birthTimeKnown.value) birthTime.value else null,
            selectedProvince.value,
            selectedCity.value,
            locationTouched.value,
            context,
            isLoggedIn.value,
            coroutineScope,
            snackbarHostState,
            SaveResultHandler(saveSuccess, showSaveSnackbar),
            StartUpdateAction(isUpdating),
            SaveCompletionHandler(
                isUpdating,
                serverProfile,
                updateSuccess,
                isEditing,
                profilePointsEvent
            )
        )
    }
}
