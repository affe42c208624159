package com.evvorio.app.presentation.ui.screens.bazi

/**
 * True only for 13 or 14, directly after WuHourFilter's 11..12 with no overlap.
 */
internal object WeiHourFilter : (Int) -> Boolean {
    override fun invoke(h: Int) = h in 13..14
}
