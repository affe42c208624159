/*
 * Packs a tab with its callback as a function that reports that tab when invoked.
 */
package com.evvorio.app.presentation.ui.screens.asterism

internal class XiuTabSelectAction(
    private val onTabSelected: (XiuTab) -> Unit,
    private val tab: XiuTab
) : () -> Unit {
    override fun invoke() = onTabSelected(tab)
}
