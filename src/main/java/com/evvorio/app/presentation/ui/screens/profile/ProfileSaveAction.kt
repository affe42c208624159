/*
 * Gathers the current profile edit values from shared Compose states and hands them to
 * performSave, along with three callbacks that write the outcome back into those states. The
 * callbacks cover the snackbar result, the start of an update, and the end of an update, which
 * also leaves edit mode and records any points earned.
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

/**
 * 档案保存动作。
 *
 * 从各 state 收集当前 UI 值，转调 performSave 顶层函数执行保存；
 * 未知出生时间时以 null 传入。
 */
class ProfileSaveAction internal constructor(
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val nicknameState: MutableState<String>,
    private val genderState: MutableState<Gender?>,
    private val birthDateState: MutableState<LocalDate>,
    private val birthTimeState: MutableState<LocalTime?>,
    private val birthTimeKnownState: MutableState<Boolean>,
    private val selectedProvinceState: MutableState<String?>,
    private val selectedCityState: MutableState<String?>,
    private val locationTouchedState: MutableState<Boolean>,
    private val isLoggedInState: MutableState<Boolean>,
    private val saveSuccessState: MutableState<Boolean>,
    private val showSaveSnackbarState: MutableState<Boolean>,
    private val isUpdatingState: MutableState<Boolean>,
    private val serverProfileState: MutableState<UserProfileDetail?>,
    private val updateSuccessState: MutableState<Boolean>,
    private val isEditingState: MutableState<Boolean>,
    private val profilePointsEventState: MutableState<PointsEarnedEvent?>
) : (() -> Unit) {
    override fun invoke() {
        // Each state is read once here, so later edits do not change this save. The three trailing
        // lambdas are passed by position after snackbarHostState, so their order must match
        // performSave's parameters. When birthTimeKnown is false, null is sent even if a time is
        // stored.
        performSave(
            nickname = nicknameState.value,
            gender = genderState.value,
            birthDate = birthDateState.value,
            birthTime = if (birthTimeKnownState.value) birthTimeState.value else null,
            legacyProvince = selectedProvinceState.value,
            legacyCity = selectedCityState.value,
            locationTouched = locationTouchedState.value,
            context = context,
            isLoggedIn = isLoggedInState.value,
            coroutineScope = coroutineScope,
            snackbarHostState = snackbarHostState,
            { success ->
                saveSuccessState.value = success
                showSaveSnackbarState.value = true
            },
            { isUpdatingState.value = true },
            { success, profile, points ->
                isUpdatingState.value = false
                serverProfileState.value = profile
                updateSuccessState.value = success
                // Edit mode is left whether or not the update succeeded.
                isEditingState.value = false
                // The event is built first and then kept only for positive points: 5 yields an
                // event carrying 5, while 0 or a negative count sets the state to null and clears
                // any earlier event.
                profilePointsEventState.value = PointsEarnedEvent(points).takeIf { points > 0 }
            }
        )
    }
}
