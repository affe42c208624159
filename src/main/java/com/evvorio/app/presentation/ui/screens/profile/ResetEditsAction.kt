/*
 * Puts the profile form back to its saved snapshot and leaves edit mode. The action is built from
 * nine pairs of snapshot and live states plus the editing flag. When invoked, it copies each
 * snapshot value over its live partner. The snapshots are only read, so calling it again gives the
 * same result.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import com.evvorio.app.domain.model.enums.Gender
import java.time.LocalDate
import java.time.LocalTime

internal class ResetEditsAction(
    private val snapshotNickname: MutableState<String>,
    private val nickname: MutableState<String>,
    private val snapshotGender: MutableState<Gender>,
    private val gender: MutableState<Gender>,
    private val snapshotBirthDate: MutableState<LocalDate>,
    private val birthDate: MutableState<LocalDate>,
    private val snapshotBirthTime: MutableState<LocalTime>,
    private val birthTime: MutableState<LocalTime>,
    private val snapshotBirthDateKnown: MutableState<Boolean>,
    private val birthDateKnown: MutableState<Boolean>,
    private val snapshotBirthTimeKnown: MutableState<Boolean>,
    private val birthTimeKnown: MutableState<Boolean>,
    private val snapshotProvince: MutableState<String?>,
    private val selectedProvince: MutableState<String?>,
    private val snapshotCity: MutableState<String?>,
    private val selectedCity: MutableState<String?>,
    private val snapshotLocationTouched: MutableState<Boolean>,
    private val locationTouched: MutableState<Boolean>,
    private val isEditing: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Reset to snapshot values
        nickname.value = snapshotNickname.value
        gender.value = snapshotGender.value
        birthDate.value = snapshotBirthDate.value
        birthTime.value = snapshotBirthTime.value
        birthDateKnown.value = snapshotBirthDateKnown.value
        birthTimeKnown.value = snapshotBirthTimeKnown.value
        selectedProvince.value = snapshotProvince.value
        selectedCity.value = snapshotCity.value
        // The touched flag is restored along with province and city. SaveAction sends this flag,
        // so a cancelled location change does not count as touched on a later save.
        locationTouched.value = snapshotLocationTouched.value
        // Edit mode ends only after every field has been reset.
        isEditing.value = false
    }
}
