/*
 * Content-type function that returns null for every item it receives.
 */
package com.evvorio.app.presentation.ui.screens.profile

internal object FamilyMemberListNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(value: Any?): Nothing? = null
}
