/*
 * Stores whatever message the lookup reports, including null, in a shared reference that
 * LoadMessageTask reads afterwards.
 */
package com.evvorio.app.presentation.ui.screens.message

import com.evvorio.app.data.PushMessage
import kotlin.jvm.internal.Ref

internal class FoundMessageCallback(
    private val found: Ref.ObjectRef<PushMessage?>
) : (PushMessage?) -> Unit {
    override fun invoke(element: PushMessage?) {
        found.element = element
    }

}
