/*
 * Click action that clears the chosen activity by passing null to onSelectActivity.
 */
package com.evvorio.app.presentation.ui.screens.zeri

internal class PersonalClearActivityAction(
    private val onSelectActivity: (String?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSelectActivity(null)
    }
}
