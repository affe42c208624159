/*
 * Acts as a summary callback that writes each delivered summary into the shared Ref, replacing any
 * earlier one.
 */
package com.evvorio.app.presentation.ui.screens.karma

import com.evvorio.app.data.KarmaSummary
import kotlin.jvm.internal.Ref

/** 保存业力概要的回调结果 */
private class KarmaSummaryCallback(private val s: Ref.ObjectRef<KarmaSummary?>) : (KarmaSummary) -> Unit {
    override operator fun invoke(v: KarmaSummary) { s.element = v }
}
