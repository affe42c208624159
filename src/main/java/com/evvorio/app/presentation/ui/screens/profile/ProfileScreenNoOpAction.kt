/*
 * A function object that does nothing when invoked, private to this file.
 */
package com.evvorio.app.presentation.ui.screens.profile

private object ProfileScreenNoOpAction : () -> Unit {
    override fun invoke() {}
}
