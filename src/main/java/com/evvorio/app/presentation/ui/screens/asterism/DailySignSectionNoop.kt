/*
 * A do-nothing function object for slots needing a plain no-argument callback.
 */
package com.evvorio.app.presentation.ui.screens.asterism

internal object DailySignSectionNoop : () -> Unit {
    override fun invoke() {}
}
