/*
 * Click handler for the birth-info area: when the birth date is known it flips the expanded flag;
 * otherwise it calls the edit-mode callback instead.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

/**
 * 生辰信息区点击回调。
 *
 * 出生日期已知时展开/收起 birthInfoExpanded，否则进入编辑模式。
 */
class ProfileBirthInfoToggle internal constructor(
    private val enterEditMode: () -> Unit,
    private val birthDateKnownState: MutableState<Boolean>,
    private val birthInfoExpandedState: MutableState<Boolean>
) : (() -> Unit) {
    override fun invoke() {
        if (birthDateKnownState.value) {
            birthInfoExpandedState.value = !birthInfoExpandedState.value
        } else {
            // The expanded flag is left unchanged on this path.
            enterEditMode()
        }
    }
}
