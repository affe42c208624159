/*
 * Asks familyViewModel to delete memberId, then sets showDeleteConfirm to null, which clears the
 * pending confirmation.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState

internal class FamilySectionConfirmDelete(
    private val familyViewModel: FamilyViewModel,
    private val memberId: Long,
    private val showDeleteConfirm: MutableState<Long?>
) : Function0<Unit> {
    override fun invoke() {
        familyViewModel.deleteMember(memberId)
        showDeleteConfirm.value = null
    }
}
