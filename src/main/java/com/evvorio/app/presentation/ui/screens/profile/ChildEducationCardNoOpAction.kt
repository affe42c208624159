/*
 * Zero-argument callback that does nothing, used as a default action.
 */
package com.evvorio.app.presentation.ui.screens.profile

import kotlin.jvm.internal.Lambda

/** ChildEducationCard 的默认空回调 */
internal object ChildEducationCardNoOpAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {}
}
