/*
 * Callback that stores each received vow list into a shared Ref, replacing any earlier value.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaVow
import kotlin.jvm.internal.Ref

internal class VowsCallback(private val r: Ref.ObjectRef<List<KarmaVow>>) : (List<KarmaVow>) -> kotlin.Unit {
    override operator fun invoke(vows: List<KarmaVow>) { r.element = vows }
}
