/*
 * Forwards a long press on a member as that member's id to the supplied callback.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyMember

internal class MemberLongPressAction(
    private val onLongPress: (Long) -> Unit,
    private val member: FamilyMember,
) : Function0<Unit> {
    override fun invoke() {
        onLongPress(member.memberId)
    }
}
