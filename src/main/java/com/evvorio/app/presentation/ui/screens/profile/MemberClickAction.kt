/*
 * Decides what a member tap does. In delete mode it only cancels delete mode. Otherwise it reports
 * the member's id. isDeleteMode is fixed when the action is built, so a mode change needs a new
 * instance.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyMember

internal class MemberClickAction(
    private val isDeleteMode: Boolean,
    private val onCancelDelete: () -> Unit,
    private val onMemberClick: (Long) -> Unit,
    private val member: FamilyMember,
) : Function0<Unit> {
    override fun invoke() {
        if (isDeleteMode) {
            onCancelDelete()
        } else {
            onMemberClick(member.memberId)
        }
    }
}
