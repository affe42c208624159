/*
 * Stores the module list it receives into shared state without filtering it, replacing any earlier
 * pending selection.
 */
package com.evvorio.app.presentation.ui.screens.profile

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/** 记录待解锁的模块组合 */
internal class ChildEducationUnlockHandler(private val pendingUnlock: MutableState<List<String>>
) : Lambda<Unit>(1), Function1<List<String>, Unit> {
    override fun invoke(modules: List<String>) {
        pendingUnlock.value = modules
    }
}
