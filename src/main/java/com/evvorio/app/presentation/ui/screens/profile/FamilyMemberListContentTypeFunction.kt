/*
 * Turns a per-item content-type function into an index-based one by looking up items[index] first.
 */
package com.evvorio.app.presentation.ui.screens.profile

internal class FamilyMemberListContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
