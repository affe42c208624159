/*
 * Acts as a callback that writes each received history page, null included, into a shared
 * reference for later reading.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaHistoryPage
import kotlin.jvm.internal.Ref

internal class MoreHistoryPageCallback(
    private val ref: Ref.ObjectRef<KarmaHistoryPage?>,
) : (KarmaHistoryPage?) -> Unit {
    override fun invoke(page: KarmaHistoryPage?) {
        ref.element = page
    }
}
