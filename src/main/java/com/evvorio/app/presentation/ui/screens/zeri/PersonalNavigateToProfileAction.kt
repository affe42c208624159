/*
 * Click action that forwards to onNavigateToProfile, wrapped as a standalone function object.
 */
package com.evvorio.app.presentation.ui.screens.zeri

internal class PersonalNavigateToProfileAction(
    private val onNavigateToProfile: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onNavigateToProfile()
    }
}
