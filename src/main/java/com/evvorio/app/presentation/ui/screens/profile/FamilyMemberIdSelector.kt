/*
 * Maps a family member to its memberId, for use wherever a per-item key is needed.
 */
package com.evvorio.app.presentation.ui.screens.profile

import com.evvorio.app.data.FamilyMember

internal object FamilyMemberIdSelector : Function1<FamilyMember, Long> {
    override fun invoke(member: FamilyMember): Long = member.memberId
}
