/*
 * One-argument callback that ignores its Int and does nothing.
 */
package com.evvorio.app.presentation.ui.screens.profile

import kotlin.jvm.internal.Lambda

internal object ChildEducationCardNoOpIntAction : Lambda<Unit>(1), Function1<Int, Unit> {
    override fun invoke(v: Int) {}
}
