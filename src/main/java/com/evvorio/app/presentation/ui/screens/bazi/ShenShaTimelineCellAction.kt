/*
 * A single shared callback that does nothing when invoked.
 */
package com.evvorio.app.presentation.ui.screens.bazi

/**
 * 神煞时间轴格子默认点击（空操作）
 */
internal object ShenShaTimelineCellAction : () -> Unit {
    override fun invoke() = Unit
}
