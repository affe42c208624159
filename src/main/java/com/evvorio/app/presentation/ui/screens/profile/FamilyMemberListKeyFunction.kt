/*
 * Turns a per-item key function into an index-based one by applying it to items[index].
 */
package com.evvorio.app.presentation.ui.screens.profile

internal class FamilyMemberListKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
