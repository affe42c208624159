/*
 * Click action that selects its fixed activity name, act, through onSelectActivity.
 */
package com.evvorio.app.presentation.ui.screens.zeri

internal class PersonalSelectActivityAction(
    private val onSelectActivity: (String?) -> Unit,
    private val act: String,
) : () -> Unit {
    override fun invoke() {
        onSelectActivity(act)
    }
}
